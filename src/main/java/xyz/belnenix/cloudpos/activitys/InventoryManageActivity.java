/*
 * Shows a merchant's stock as one fragment at a time in the container, with four tabs: by add
 * time, by sales count, by stock count, and a price menu whose two entries open a published-price
 * or calculated-price view. Each select method marks exactly one tab selected and, except for the
 * price tab, resets the price label and replaces the fragment with a new instance. The right
 * button opens the add-merchandise page, and a successful return switches back to the add-time
 * tab. The page can also play the default notification sound when started with isPlaySound.
 */
package xyz.belnenix.cloudpos.activitys;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudpos.fragments.InventoryAddTimeFragment;
import xyz.belnenix.cloudpos.fragments.InventoryCalculationPriceFragment;
import xyz.belnenix.cloudpos.fragments.InventoryCountFragment;
import xyz.belnenix.cloudpos.fragments.InventoryPublishPriceFragment;
import xyz.belnenix.cloudpos.fragments.SalesCountFragment;
import xyz.belnenix.cloudposlib.bases.BaseFragmentActivity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.ActManage;
import xyz.belnenix.fwlib.view.MenuButton;

/**
 * 商户的商品库存管理
 */
public class InventoryManageActivity extends BaseFragmentActivity {

    private final String mPageName = "Y_STOCK_MANAGE_VIEW";

    /**
     * Request code for the add-merchandise page; only RESULT_OK with this code switches tabs.
     */
    private static final int REQUEST_CODE_FOR_ADD = 0x11;

    private Button addTimeBtn, salesCountBtn, inventoryCountBtn;
    private MenuButton inventoryPriceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventory_manage);
        // Registered in both ActManage and ActAllManage under its class name.
        ActManage.add(getClass().getName(), this);

        ActAllManage.add(getClass().getName(), this);
        super.onCreate(savedInstanceState);
    }

    protected String setTitle() {
        return "商品库存管理";
    }

    @Override
    protected void findView() {
        this.addTimeBtn = (Button) this.findViewById(R.id.add_time_btn);
        this.salesCountBtn = (Button) this.findViewById(R.id.sales_count_btn);
        this.inventoryCountBtn = (Button) this.findViewById(R.id.inventory_count_btn);
        this.inventoryPriceBtn = (MenuButton) this.findViewById(R.id.inventory_price_btn);

    }

    @Override
    protected void initView() {
        ((ImageView) this.findViewById(R.id.right_button)).setImageResource(R.drawable.activity_inventory_riget);
        // The add-time tab is the starting view, so its fragment is shown and its button marked
        // selected here.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new InventoryAddTimeFragment()).commit();
        this.addTimeBtn.setSelected(true);

        //判断是否需要播放声音
        if(getIntent().getBooleanExtra("isPlaySound",false)) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }
    }

    @Override
    protected void setListener() {
        // Menu entries come from the str_inventory_price array, and the chosen entry's text
        // becomes the button label. Position 0 opens the published-price fragment and any other
        // position the calculated-price fragment.
        this.inventoryPriceBtn.setData(this.getResources().getStringArray(R.array.str_inventory_price));
        this.inventoryPriceBtn.setOnItemClickListener(new MenuButton.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectInventoryPrice();
                inventoryPriceBtn.setText(getResources().getStringArray(R.array.str_inventory_price)[position]);
                if (position == 0) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new InventoryPublishPriceFragment()).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new InventoryCalculationPriceFragment()).commit();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                Intent it = new Intent(context, MerchandiseAddsActivity.class);
                this.startActivityForResult(it, REQUEST_CODE_FOR_ADD);
                break;
            case R.id.add_time_btn:
                this.selectAddTime();
                break;
            case R.id.sales_count_btn:
                this.selectSalesCount();
                break;
            case R.id.inventory_count_btn:
                this.selectInventoryCount();
                break;
            // No action here; choices on this button arrive through the menu's item listener.
            case R.id.inventory_price_btn:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOR_ADD) {
            selectAddTime();
        }
    }

    /**
     * Each call commits a new fragment instance, so the previous view's state is not kept when
     * tabs switch. The price label goes back to its default text.
     */
    private void selectAddTime() {
        this.addTimeBtn.setSelected(true);
        this.salesCountBtn.setSelected(false);
        this.inventoryCountBtn.setSelected(false);
        this.inventoryPriceBtn.setSelected(false);
        this.inventoryPriceBtn.setText("按价格");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new InventoryAddTimeFragment()).commit();
    }

    private void selectSalesCount() {
        this.addTimeBtn.setSelected(false);
        this.salesCountBtn.setSelected(true);
        this.inventoryCountBtn.setSelected(false);
        this.inventoryPriceBtn.setSelected(false);
        this.inventoryPriceBtn.setText("按价格");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SalesCountFragment()).commit();
    }

    private void selectInventoryCount() {
        this.addTimeBtn.setSelected(false);
        this.salesCountBtn.setSelected(false);
        this.inventoryCountBtn.setSelected(true);
        this.inventoryPriceBtn.setSelected(false);
        this.inventoryPriceBtn.setText("按价格");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new InventoryCountFragment()).commit();
    }

    /**
     * Only changes selection states; the menu listener sets the label and fragment right after
     * this call.
     */
    private void selectInventoryPrice() {
        this.addTimeBtn.setSelected(false);
        this.salesCountBtn.setSelected(false);
        this.inventoryCountBtn.setSelected(false);
        this.inventoryPriceBtn.setSelected(true);
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
