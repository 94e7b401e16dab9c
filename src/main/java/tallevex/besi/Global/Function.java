/*
 * Wraps a Context to read whole text files from the app's assets.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Function {

    Context mContext;
    public Function(Context activity){
        mContext = activity;
    }


    /**
     * Reads the asset line by line and joins the lines with no separator, so a file holding "a"
     * and "b" on two lines yields "ab". Any open or read failure is logged and whatever was read
     * so far is returned, an empty string if the open failed.
     */
    public String ReadFromAsset(String filename){
        StringBuilder buf=new StringBuilder();
        InputStream json=null;
        InputStreamReader reader=null;
        BufferedReader in=null;

        try{
            json=mContext.getResources().getAssets().open(filename,AssetManager.ACCESS_RANDOM);
            reader=new InputStreamReader(json);
            in=new BufferedReader(reader);
            String str;
            while ((str=in.readLine())!=null) {
                buf.append(str);
            }
        }
        catch(Exception e){
            Log.e("e",""+e);
        }
        finally {
            try{
                if(reader!=null){
                    reader.close();
                }
                if(json!=null){
                    json.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch (Exception e){
                Log.e("e",""+e);
            }
        }

        return buf.toString();
    }

}
