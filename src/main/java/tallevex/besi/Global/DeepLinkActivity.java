/*
 * A short-lived activity that receives VIEW intents carrying a URI, routes on the URI's first path
 * segments, and finishes itself in every case. onCreate loads the member instance, drops intents
 * without data and passes VIEW data to openDeepLink, which may start MainActivity in a new task
 * through showHome.
 */
package tallevex.besi.Global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import tallevex.besi.MainActivity;
import tallevex.besi.Member.Member;

public class DeepLinkActivity extends Activity {

    String TAG="DeepLinkActivity";
    private Member currentMember;

    public void initDb(){
        currentMember = Member.getInstance(DeepLinkActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDb();
        Intent i = getIntent();
        // An intent with no data URI has nothing to route, so the activity closes without
        // dispatching anything.
        if(i==null||i.getData()==null){
            finish();
            return;
        }

        if(Intent.ACTION_VIEW.equals(i.getAction())){
            Uri uri = i.getData();
            openDeepLink(uri);
        }

        finish();

    }

    void openDeepLink(Uri uri){
        // Missing segments stay empty strings, so the equals checks below never see null; for
        // /cari-properti-surabaya/view/12, path1, path2 and path3 become those three segments in
        // order.
        String path1="",path2="",path3="";
        if(uri.getPathSegments().size()>=1){
            Log.d(TAG,"path segments 0 "+ uri.getPathSegments().get(0));
            path1 = uri.getPathSegments().get(0);
            if(uri.getPathSegments().size()>=2){
                Log.d(TAG,"path segments 1 "+ uri.getPathSegments().get(1));
                path2 = uri.getPathSegments().get(1);
                if(uri.getPathSegments().size()>=3){
                    Log.d(TAG,"path segments 2 "+ uri.getPathSegments().get(2));
                    path3 = uri.getPathSegments().get(2);
                }
            }
        }
        CT.log(TAG,"path0:"+path1+" path1:"+path2+" path2:"+path3);
        if(path1.equals("cari-properti-surabaya")){
            if(path2.equals("view")){

            }
        }else if(path1.isEmpty()){
            showHome();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void showHome(){
        Intent intent = new Intent(DeepLinkActivity.this,
                MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
}
