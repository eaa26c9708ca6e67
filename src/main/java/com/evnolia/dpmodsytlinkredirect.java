package com.evnolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Redirects to a fixed link when this class has been renamed; otherwise asks the server whether to lock the app.
public class dpmodsytlinkredirect {

    private static final int[] HIDDEN_NAME = {100,112,109,111,100,115,121,116,108,105,110,107,114,101,100,105,114,101,99,116};

    private static String URL_JSON = "https://licenses.example/api/blocked.php";

    private static final int[] ytPart1 = {104,116,116,112,115};
    private static final int[] ytPart2 = {58,47,47,121,111};
    private static final int[] ytPart3 = {117,116,117,98,101};
    private static final int[] ytPart4 = {46,99,111,109,47};
    private static final int[] ytPart5 = {64,100,112,109,111};
    private static final int[] ytPart6 = {100,115};

    public static void check(Activity ctx) {
        if (isTampered()) {
            showBlackScreenAndRedirect(ctx, decodeYouTube());
            return;
        }
        new JsonFetchTask(ctx).execute();
    }

    // The class counts as tampered when its simple name no longer matches the encoded one.
    private static boolean isTampered() {
        try {
            Class cls;
            try {
                cls = Class.forName("com.evnolia.dpmodsytlinkredirect");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }

            return !cls.getSimpleName().equals(decodeString(HIDDEN_NAME));

        } catch (Exception e) {
            return true;
        }
    }

    private static String decodeString(int[] codes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) sb.append((char) codes[i]);
        return sb.toString();
    }

    private static String decodeYouTube() {
        return new StringBuffer()
                .append(new StringBuffer()
                        .append(new StringBuffer()
                                .append(new StringBuffer()
                                        .append(new StringBuffer()
                                                .append(decodeString(ytPart1))
                                                .append(decodeString(ytPart2))
                                                .toString())
                                        .append(decodeString(ytPart3))
                                        .toString())
                                .append(decodeString(ytPart4))
                                .toString())
                        .append(decodeString(ytPart5))
                        .toString())
                .append(decodeString(ytPart6))
                .toString();
    }

    static class JsonFetchTask extends AsyncTask<Void, Void, String> {

        private final Activity context;

        @Override
        protected String doInBackground(Void... voids) {
            return fetchJson(URL_JSON);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null || result.isEmpty()) return;
            handleJsonResult(context, result);
        }

        JsonFetchTask(Activity ctx) { this.context = ctx; }
    }

    private static void handleJsonResult(Activity ctx, String json) {
        try {
            JSONObject root = new JSONObject(json);
            boolean lockApp = root.optBoolean("LockApp", false);
            String link = root.optString("Link", "");
            if (lockApp) {
                showBlackScreenAndRedirect(ctx, link);
            }
        } catch (Exception e) {}
    }

    private static String fetchJson(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(4000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line);
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static void showBlackScreenAndRedirect(Activity ctx, String link) {
        if (ctx.isFinishing()) return;

        Dialog dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new BackKeyBlocker());

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
            dialog.getWindow().setLayout(-1, -1);
        }

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        root.setGravity(Gravity.CENTER);

        dialog.setContentView(root);
        dialog.show();

        if (link != null && !link.isEmpty()) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            } catch (Exception e) {}
        }
    }

    // Swallows the back key so the dialog cannot be dismissed.
    static class BackKeyBlocker implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface d, int keyCode, KeyEvent e) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }

    class LinkClickListener implements View.OnClickListener {
        private final Activity context;
        private final String linkToOpen;
        @Override
        public void onClick(View v) {
            showBlackScreenAndRedirect(context, linkToOpen);
        }
        LinkClickListener(Activity ctx, String link) {
            this.context = ctx;
            this.linkToOpen = link;
        }
    }
}
