package attendence.xlayer.com.samayattendence;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static final String BOUNDARY = "boundary" + System.currentTimeMillis();
    private final String url;
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws IOException {
        write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + paramName + "\"\r\n\r\n" + value + "\r\n");
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
        write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        os.write(data);
        write("\r\n");
    }

    public void finishMultipart() throws IOException {
        write("--" + BOUNDARY + "--\r\n");
        os.close();
    }

    public int getCode() throws IOException {
        return con.getResponseCode();
    }

    private void write(String s) throws IOException {
        os.write(s.getBytes("UTF-8"));
    }
}
