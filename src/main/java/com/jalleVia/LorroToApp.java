/*
 * Application subclass that keeps itself as a static instance and keeps every registered activity,
 * so exit can finish them all and end the process. It also builds the single Retrofit client on
 * first use. On start it restores the saved session and requests a new token when the restored one
 * is not valid. Each request made through the client gets a bearer header whenever the session is
 * valid at the moment the request is sent.
 */
package com.jalleVia;

import android.app.Activity;
import android.app.Application;

import com.lorroto.services.LorroToApi;
import com.lorroto.services.SessionService;

import java.util.LinkedList;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class LorroToApp extends Application {
    public static final long SESSION_TIMEOUT = 7200000L;
    private static LorroToApp mInstance = null;
    private static LorroToApi mApi = null;
    private List<Activity> mList = new LinkedList<Activity>();

    public static LorroToApp getInstance() {
    	
        // Null until onCreate runs; activities and SessionService depend on the framework creating
        // the Application before them.
        return LorroToApp.mInstance;
    }
    
    public void addActivity(Activity activity) 
    {  
    	mList.add(activity);  
    }

    public void exit() 
    {  
	    try 
	    {  
	    	for (Activity activity : mList) 
	    	{  
	    		if (activity != null)  
	    			activity.finish();  
	    	}  
	    } 
	    catch (Exception e) 
	    {  
	    	e.printStackTrace();  
	    }
	    finally
	    {
	    	// This is in finally, so the process ends even if finishing an activity throws.
	    	System.exit(0);  
	    }
    }

	@Override
    public void onLowMemory() {
        super.onLowMemory();
        // 程序在内存清理的时候执行
        System.gc();//调用系统垃圾回收机制
    }
	

    @Override
    public void onCreate() {
        // Set before initSession because SessionService reaches preferences and resources through
        // getInstance.
        LorroToApp.mInstance = this;

        super.onCreate();

        // init services
        initSession();
    }

    private void initSession() {
        SessionService ss = SessionService.getInstance();
        ss.recoverSession();
        if (!ss.isValid()) {
            ss.create();
        }
    }

    public String getApiBase() {
        return getResources().getString(R.string.api_base);
    }

    public String getApiClientId() {
        return getResources().getString(R.string.client_id);
    }

    public String getApiClientSecret() {
        return getResources().getString(R.string.client_secret);
    }

    /**
     * Built on first call and cached in mApi. The interceptor runs on every request, so a token
     * obtained after the client was built is still sent.
     */
    public static LorroToApi getApi() {
        if (mApi == null) {
            RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint(LorroToApp.getInstance().getApiBase())
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            SessionService ss = SessionService.getInstance();

                            if (ss.isValid()) {
                                request.addHeader("Authorization", "Bearer " + ss.getAccessToken());
                            }
                        }
                    })
                    .build();

            mApi = adapter.create(LorroToApi.class);
        }

        return mApi;
    }
}
