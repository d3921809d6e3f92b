/*
 * Uploads one local file to an FTP server through the platform's ftp URL handler, then deletes the
 * local copy once the transfer ends without an IOException. The constructor keeps the connection
 * settings, and upload builds an ftp URL holding user, password, host, port 21 and target path. It
 * streams the file in 4096-byte chunks and reports success as a boolean.
 */
package TorviTec;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FTPUpload
{

    private final int BUFFER_SIZE = 4096;
    private static final String FTP_URL_FORMAT = "ftp://%s:%s@%s:21/%s";

    private String host;
    private String user;
    private String password;
    private String destination;

    public FTPUpload(String host, String user, String password, String destination)
    {
        this.host = host;
        this.user = user;
        this.password = password;
        this.destination = destination;
    }

    public boolean upload(String path)
    {
        // The file name is the part after the last slash: for "/sdcard/v/a.mp4" with destination
        // "videos" or "videos/" the target is "videos/a.mp4", and with an empty destination just
        // "a.mp4". The isEmpty test also keeps charAt from reading index -1.
        String[] splittedPath = path.split("/");
        String filename = splittedPath[splittedPath.length - 1];
        String fullDestination = destination.isEmpty() || destination.charAt(destination.length() - 1) == '/' ? destination + filename : destination + '/' + filename;
        String url = String.format(
            FTP_URL_FORMAT,
            user,
            password,
            host,
            fullDestination
        );

        try
        {
            URL FTPServerURL = new URL(url);
            URLConnection URLConn = FTPServerURL.openConnection();
            URLConn.setDoInput(false);
            URLConn.setDoOutput(true);

            // try-with-resources closes both streams before the success log, so the delete only
            // follows a copy and close that threw nothing.
            try (OutputStream ftpOut = URLConn.getOutputStream();
                 FileInputStream inputStream = new FileInputStream(path))
            {
                byte[] buff = new byte[BUFFER_SIZE];
                int read;

                while ((read = inputStream.read(buff)) != -1)
                {
                    ftpOut.write(buff, 0, read);
                }
            }
            Log.i("Upload", "Fichier uploadé avec succès !");
            (new File(path)).delete();
            return true;
        }
        catch (IOException e)
        {
            // Any IOException, whether from opening, writing or closing, yields false and leaves
            // the local file in place.
            e.printStackTrace();
            return false;
        }
    }
}
