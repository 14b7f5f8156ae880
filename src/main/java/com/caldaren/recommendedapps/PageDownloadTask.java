/*
 * Downloads a page with HTTP GET on a background thread and pulls a JSON object out of its text.
 * doInBackground calls downloadPage, which returns the page text from fetchUrl and readStream, or
 * a fixed message if an IOException occurs. onPostExecute runs on the UI thread and hands that
 * string to parseResponse, which cuts out the embedded object and passes it to the listener. Only
 * the first execute parameter is used, and the listener is called only when parsing succeeds.
 */
package com.caldaren.recommendedapps;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PageDownloadTask extends AsyncTask {

    JsonResultListener listener;

    public PageDownloadTask(JsonResultListener listener){Log.d("Dowload webPage", "constrcutor");
this.listener = listener;

    }

    /**
     * Each line gets a trailing "\n", so line endings come out uniform; if reading fails partway,
     * the text read so far is returned.
     */
    private String readStream(InputStream is){
        BufferedReader reader = new BufferedReader( new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

        }catch (IOException e){
            e.printStackTrace();
        }finally {
            try{
                is.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private String fetchUrl(String urlToFetch) throws IOException{
        InputStream is = null;
        try{
            URL url = new URL(urlToFetch);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            connection.connect();
            // Reading the response code makes the request complete before the body stream is
            // opened.
            connection.getResponseCode();
            is = connection.getInputStream();

            return readStream(is);

        } finally {
            if(is != null){
                is.close();
            }
        }
    }

    protected String downloadPage(String... urlToFetch){Log.d("Dowload webPage", "Do in Bg");
    String result = "Unable to download the requested page.";
        try{
            result = fetchUrl(urlToFetch[0]);
        } catch (IOException e){

        }
        return result;
    }

    protected void parseResponse(String pageContent){Log.d("Dowload webPage", "on PostExecute");
// Takes the text from the second "{" up to, but not including, the last "}": for
// x({"data":{"k":1}}) that gives {"k":1}. Text with no second "{", such as the failure message,
// gives index -1, so substring throws and the listener is not called.
int index1 = pageContent.indexOf("{");
        int index2 = pageContent.indexOf("{", index1+1);
int lastIndex = pageContent.lastIndexOf("}");
        try{

            pageContent = pageContent.substring(index2, lastIndex);
            JSONObject jsonObject = new JSONObject(pageContent);
            listener.onJsonReceived(jsonObject);

        }catch (JSONException e){
            e.printStackTrace();
        }catch(StringIndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadPage((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        parseResponse((String) o);
    }
}
