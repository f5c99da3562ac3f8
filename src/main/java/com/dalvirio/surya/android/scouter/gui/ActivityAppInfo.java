/*
 * Shows the app-info screen as one ListView of fixed menu rows, each holding a main text and an
 * optional sub text read from string resources when the row is built. A tap is dispatched on the
 * row's main string resource id: share text, a feedback mail, a store search, or a page opened in
 * a FragmentWebView. The web page replaces the activity content and is pushed onto the fragment
 * back stack. Rows marked not clickable are disabled through the adapter. Both the up button and
 * back go through onBackPressed, which pops a shown page before leaving the screen.
 */
package com.dalvirio.surya.android.scouter.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.Scouter;
import com.dalvirio.surya.android.util.ShareUtil;
import com.dalvirio.surya.android.util.SystemUtil;
import com.dalvirio.surya.android.util.gui.FragmentWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 設定画面
 * 
 * <pre>
 * 
 * ライセンス、プライバシーポリシーなどのURLを表示。
 * 他機能への導線等の管理
 * 
 * </pre>
 * 
 */
public class ActivityAppInfo extends ActionBarActivity {
    /**
     * Screen name for the analytics tracker: set once in onCreate, then reported as an app view on
     * every onStart, so each return to this screen counts another view.
     */
    private static final String SCREEN_LABEL = "AppInfo Screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The name is set on the shared tracker before onStart sends, so that app view carries
        // this label.
        Scouter.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setSubtitle(R.string.action_appinfo);

        // The list is built in code and is the whole content view. showWebView later replaces
        // android.R.id.content, which is the container holding this list.
        ListView listView = new ListView(this);
        setContentView(listView);
        initViews(listView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Scouter.getGaTracker().send(MapBuilder.createAppView().build());
    }

    /**
     * The order of adds is the display order. The list is captured by the click listener and
     * looked up by position, so it must stay the same instance.
     */
    private void initViews(ListView listView) {
        final ArrayList<MenuRow> list = new ArrayList<MenuRow>();
        // A sub id of -1 means no subtitle; MenuRow turns it into an empty string instead of
        // calling getString.
        list.add(new MenuRow(R.string.setting_share_to_friends, -1, true));
        list.add(new MenuRow(R.string.setting_feedback1, R.string.setting_feedback2, true));
        list.add(new MenuRow(R.string.setting_applist1, R.string.setting_applist2, true));
        list.add(new MenuRow(R.string.setting_sound1, R.string.setting_sound2, true));
        list.add(new MenuRow(R.string.setting_osl1, R.string.setting_osl2, true));
        list.add(new MenuRow(R.string.setting_privacy_policy, -1, true));
        // Not clickable. Its subtitle comes from the installed version name, which MenuRow puts in
        // place of the -1 passed here.
        list.add(new MenuRow(R.string.setting_app_ver, -1, false));
        list.add(new MenuRow(R.string.setting_developer1, R.string.setting_developer2, true));
        list.add(new MenuRow(R.string.setting_copyright1, R.string.setting_copyright2, false));
        MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_list_item_2, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (list.get(position).mainTextRid) {
                case R.string.setting_share_to_friends:
                    ShareUtil.postShareTextIntent(ActivityAppInfo.this, getString(R.string.app_name), //
                                                  getString(R.string.msg_share_to_friends),
                                                  getString(R.string.msg_choose_client));
                    break;

                case R.string.setting_feedback1:
                /* 機能フィードバックメール送信 */
                    String appVer = SystemUtil.getAppVersionName(ActivityAppInfo.this);
                    String deviceName = android.os.Build.MODEL;
                    // The body is an empty first line followed by an app_version line and a
                    // device_name line, taken from the installed version name and Build.MODEL.
                    ShareUtil.sendTextMail(ActivityAppInfo.this, "feedback@mail.example",//
                                           "about " + getString(R.string.app_name),
                                           "\napp_version:" + appVer + "\ndevice_name:" + deviceName
                                                   + "\n", //
                                           getString(R.string.msg_choose_client));
                    break;

                case R.string.setting_applist1:
                /* アプリ一覧 */
                    try {
                        // Throws ActivityNotFoundException when nothing handles the market:
                        // scheme. It is only printed, and the screen stays as it was.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://search?q=pub:Example%20Publisher")));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.string.setting_sound1:
                /* 効果音クレジット */
                    showWebView("file:///android_asset/sound.html");
                    break;

                case R.string.setting_osl1:
                /* ライセンス */
                    showWebView("file:///android_asset/library_notices.html");
                    break;

                case R.string.setting_privacy_policy:
                /* プライバシーポリシー */
                    showWebView("http://203.0.113.10/homepage/privacypolicy.html");
                    break;

                case R.string.setting_developer1:
                /* 開発者 */
                    String dev = Locale.getDefault().equals(Locale.JAPAN) //
                            ? "http://203.0.113.10/index_jp.html"//
                            : "http://203.0.113.10/";
                    showWebView(dev);
                    break;

                default:
                    break;
                }
            }
        });
    }

    /**
     * Each call adds an unnamed back-stack entry, so back removes the web fragment and brings the
     * list back.
     */
    private void showWebView(String url) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(android.R.id.content, FragmentWebView.newInstance(url));
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * One list row. Being an inner class, it calls the activity's getString in its constructor, so
     * rows can only be built once the activity has resources, here from onCreate.
     */
    private class MenuRow {
        int mainTextRid;
        String mainText;
        String subText;
        boolean clickable;

        public MenuRow(int main, int sub, boolean flg) {
            mainTextRid = main;
            mainText = main == -1 ? "" : getString(main);
            subText = sub == -1 ? "" : getString(sub);
            // For the version row, the version name overrides any sub id, so the displayed
            // subtitle always tracks the installed build.
            if (main == R.string.setting_app_ver) {
                subText = SystemUtil.getAppVersionName(ActivityAppInfo.this);
            }
            clickable = flg;
        }
    }

    /**
     * Adapter that binds MenuRow texts into the platform two-line item layout and disables
     * non-clickable rows.
     */
    private class MyAdapter extends ArrayAdapter<MenuRow> {
        private LayoutInflater mInflater;

        public MyAdapter(Context context, int layout, List<MenuRow> list) {
            super(context, layout, list);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            MenuRow row = getItem(position);
            return row.clickable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MenuRow row = getItem(position);
            // Inflates only when there is no recycled view. Both texts are set on every call, so a
            // recycled view never shows an earlier row's strings.
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TextView tv1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView tv2 = (TextView) convertView.findViewById(android.R.id.text2);
            tv1.setText(row.mainText);
            tv2.setText(row.subText);
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

        // The up button behaves exactly like back, including popping an open web page first.
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
}
