/*
 * Hosts a single fragment chosen by the caller. The intent extras give the title, the fragment
 * class name and an origin tag, and the fragment is created by name with all the extras as its
 * arguments. When the origin is "goodslist", the right button shows a shopping cart and opens
 * ShoppingCarActivity, and a RESULT_OK from that screen closes this one too. Each resume clears
 * ActManage.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.cloudposlib.util.AndroidBug5497Workaround;

public class GeneralSubActivity extends BaseFragmentActivity {
    public static final String KEY_CLASS_NAME = "key_class";
    public static final String KEY_ACTIVITY_TITLE = "key_title";
    public static final String KEY_FROM = "key_from";
    public static final int REQUSET = 0x01;
    private static final short REQ_SHOPCAR = 17;
    private String name;
    private String mTitle;
    private String mClassName;
    private String isFrom;
    private String ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_general_fragment);
        AndroidBug5497Workaround.assistActivity(this);
        ActAllManage.add(getClass().getName(), this);
        // These extras are read before super.onCreate, so they are already set if the base class
        // calls setTitle or initView during it.
        mTitle = getIntent().getStringExtra(KEY_ACTIVITY_TITLE);
        mClassName = getIntent().getStringExtra(KEY_CLASS_NAME);
        isFrom = getIntent().getStringExtra(KEY_FROM);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        changeFragment(bundle, mClassName);
    }

    @Override
    protected String setTitle() {
        return mTitle;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {
        ImageView rightIV = (ImageView) findViewById(R.id.right_button);
        if (isFrom.equals("goodslist")) {
            rightIV.setImageResource(R.drawable.btn_shopping_car);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                if (isFrom.equals("goodslist")) {
                    Intent intent = new Intent(context, ShoppingCarActivity.class);
                    startActivityForResult(intent, REQ_SHOPCAR);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActManage.clear();
    }

    private void changeFragment(Bundle bundle, String className) {
        // Nothing is shown when the intent has no extras or no class name, and the container stays
        // empty.
        if (bundle == null || TextUtils.isEmpty(className)) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The whole extras bundle, including the title and class keys, becomes the fragment's
        // arguments.
        Fragment fragment = Fragment.instantiate(this, className, bundle);
        // replace swaps out any fragment already in the container.
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the cart started with REQ_SHOPCAR closes this screen;
        // cancelled returns leave it open.
        if (requestCode == REQ_SHOPCAR && resultCode == RESULT_OK) {
            finish();
        }
    }
}
