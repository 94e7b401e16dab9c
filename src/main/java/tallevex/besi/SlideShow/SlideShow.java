/*
 * Holds one slide parsed from a server JSON object and handles fetching and caching the raw slide
 * list. setData copies order, link, short content and image out of the JSON.
 * getSlideShowFromServer sends the request and hands the reply to the caller's callback.
 * storeListToLocal and getListFromLocal keep the raw response string in private SharedPreferences
 * tagged with the app version, so a cache written by another version reads as empty.
 */
package tallevex.besi.SlideShow;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Photo.Photo;
import tallevex.besi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideShow
{
    public static String CLASS_NAME ="SlideShow";
    public static String CLASS_LABEL ="SlideShow";
    private int order;
    private String link;
    private String content;
    private Photo slideImage;

    public static String LIST_SLIDE_SHOW ="list_slide_show";


    /**
     * Every field comes from setData, so the parsing rules live there; the JSON object must not be
     * null, as setData calls isNull on it first.
     */
    public SlideShow(JSONObject newJsonSlideShow)
    {
        setData(newJsonSlideShow);

    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Photo getSlideImage()
    {
        return slideImage;
    }

    public void setSlideImage(Photo slideImage)
    {
        this.slideImage = slideImage;
    }


    /**
     * Each field is reset to its default right before it is read, so a missing key leaves 0, "" or
     * null. An order that is no number counts as 0; a JSONException from another wrong-typed value
     * stops parsing there and leaves later fields as they were.
     */
    public void setData(JSONObject slideShow)
    {
        try
        {
            setOrder(0);
            if (!slideShow.isNull(Api.PARAM_ORDER))
            {
                // Only a positive order is kept: 5 gives 5, while 0 or -2 leave the order at 0.
                if (slideShow.optInt(Api.PARAM_ORDER) > 0)
                    setOrder(slideShow.optInt(Api.PARAM_ORDER));
            }

            setLink("");
            if (CT.isStringParamValid(slideShow, Api.PARAM_LINK))
                setLink(slideShow.getString(Api.PARAM_LINK));

            setContent("");
            if (CT.isStringParamValid(slideShow, Api.PARAM_SHORT_CONTENT))
                setContent(slideShow.getString(Api.PARAM_SHORT_CONTENT));

            setSlideImage(null);


            // A present image value must be a JSON object; getJSONObject throws otherwise, and the
            // image stays null because it was reset just above.
            if (!slideShow.isNull(Api.JSON_SLIDE_SHOW_IMAGE))
            {
                if (!slideShow.getJSONObject(Api.JSON_SLIDE_SHOW_IMAGE).toString().isEmpty() )
                    setSlideImage(new Photo(slideShow.getJSONObject(Api.JSON_SLIDE_SHOW_IMAGE)));

            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void getSlideShowFromServer(Context context, RequestToServer.OnJSONResponseCallback callback)
    {
        // When offline, only a toast is shown and the callback is never called, so callers must
        // not wait on it.
        if (CT.isConnectingToInternet(context))
        {
            String url = Api.SLIDE_SHOW;
            RequestParams params = new RequestParams();
            // Each request carries the client id; this method does not parse the reply, which goes
            // straight to the callback.
            params.put(Api.PARAM_CLIENT_ID, Api.CLIENT_ID);
            // Brand-specific request type
            if("BRAND MAIN".equals("BRAND B"))
            {

                params.put(Api.PARAM_TYPE, "GUDANG");
            }
            Api.showLogRequestUrl(url, params);

            RequestToServer requestToServer = new RequestToServer(url, params);
            requestToServer.getJsonObject(callback);
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.alert_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }



    public static SharedPreferences getSharedLocalData(Context context)
    {
        return context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the raw list string with the current app version, using commit so the write has
     * finished when the method returns.
     */
    public static void storeListToLocal(Context context, String renewData)
    {
        SharedPreferences localData = getSharedLocalData(context);
        int version = CT.getAppVersion(context);
        Log.d("Result Post", "Saving "+LIST_SLIDE_SHOW+" on app version" + " " + version);
        SharedPreferences.Editor editor = localData.edit();
        editor.putString(LIST_SLIDE_SHOW, renewData);
        editor.putInt("appVersion", version);
        editor.commit();
    }

    public static String getListFromLocal(Context context)
    {
        SharedPreferences localData = getSharedLocalData(context);
        String localContent = localData.getString(LIST_SLIDE_SHOW, "");

        if (localContent.isEmpty())
            return "";

        // A stored list comes back only when its version matches: saved at version 12 and read at
        // 12 it is returned, read at 13 it gives "". A missing version reads as Integer.MIN_VALUE,
        // which fails the match for any other app version.
        int localVersion = localData.getInt("appVersion", Integer.MIN_VALUE);
        int appVersion = CT.getAppVersion(context);
        if (localVersion != appVersion)
            return "";

        return localContent;
    }
}
