/*
 * Loads three shared data sets into static fields of Zenmetro: properties content, the category
 * list and all regions. Every fragment built on this class reuses one copy of each. initData
 * starts all three, and each getter sends its request only while its static field is still null,
 * passing initHandler with its own what code. initHandler routes the reply bytes by that code to a
 * parser that fills the field. If a request throws IOException, parsing fails or resMsg is not
 * "0", the field stays null and a later initData call asks again.
 */
package com.zenmetro.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.json.HomeJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is suppressed because subclasses take constructor arguments; a fragment rebuilt by the
 * system after process death uses the no-arg constructor and takes its context from the host
 * activity.
 */
@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    /**
     * what codes that pair each request with its parser in initHandler; they must stay distinct.
     */
    private final int MESSAGE_PROPERTIES_CONTENT = 0;
    private final int MESSAGE_ALL_CLASSIFY = 1;
    private final int MESSAGE_ALL_REGIONS = 2;

    /**
     * Built with the looper of the thread that constructs the fragment, so parsing and the static
     * field writes run there; msg.obj must be the response body as a byte array.
     */
    Handler initHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PROPERTIES_CONTENT:
                    doPropertiesContent((byte[]) msg.obj);
                    break;
                case MESSAGE_ALL_CLASSIFY:
                    doCategoryAll((byte[]) msg.obj);
                    break;
                case MESSAGE_ALL_REGIONS:
                    doAllRegions((byte[]) msg.obj);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public void initData() {
        getPropertiesContent();
        getCategoryAll();
        getAllRegions();
    }

    public void getPropertiesContent() {
        // The null check only guards until a reply is stored, so two calls before the first reply
        // arrives send two requests.
        if (Zenmetro.I18N_PARAMETER_JSON == null) {
            try {
                String getPropertiesContentUrl = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getPropertiesContent);
                Zenmetro.mZenmetroRequestUtil.getRequest(getPropertiesContentUrl, initHandler, MESSAGE_PROPERTIES_CONTENT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doPropertiesContent(byte[] json) {
        try {
            // new String uses the platform default charset, UTF-8 on Android. getString throws
            // JSONException when resMsg is missing, and the catch below only prints it.
            JSONObject resultJO = new JSONObject(new String(json));
            String resMsg = resultJO.getString("resMsg");
            if ("0".equals(resMsg)) {
                Zenmetro.I18N_PARAMETER_JSON = resultJO.getJSONObject("root");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getCategoryAll() {
        if (Zenmetro.classifies == null) {
            try {
                String getCategoryAll = HttpUrlConstant.getHttpMethod("webManager/categoryManager/getCategoryAll.do");
                Zenmetro.mZenmetroRequestUtil.getRequest(getCategoryAll, initHandler, MESSAGE_ALL_CLASSIFY);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doCategoryAll(byte[] json) {
        try {
            // Unlike the other two parsers there is no resMsg check here; the raw bytes go
            // straight to HomeJson.
            Zenmetro.classifies = new HomeJson().parseClassifyJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getAllRegions() {
        if (Zenmetro.REGIONS == null) {
            try {
                String getAllRegions = HttpUrlConstant.getHttpMethod("sysRegion/getAllRegions.do");
                Zenmetro.mZenmetroRequestUtil.getRequest(getAllRegions, initHandler, MESSAGE_ALL_REGIONS);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void doAllRegions(byte[] json) {
        try {
            JSONObject resultJO = new JSONObject(new String(json));
            String resMsg = resultJO.getString("resMsg");
            if ("0".equals(resMsg)) {
                Zenmetro.REGIONS = new HomeJson().parseAllRegions(resultJO.getJSONArray("root"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
