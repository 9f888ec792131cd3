/*
 * Looks up an order by its number for the member's shop and opens the order detail screen when the
 * server returns it. getData shows a progress dialog and posts the lookup through PosRequest. Its
 * response handler dismisses the dialog, notifies the listener and parses the JSON with Gson. On
 * success it starts OrderDetailActivity with a bean carrying the order number; on a failure code
 * it reopens the scanner with a toast. The private analysisOfData and toPay methods check an
 * order's goods, build a purchase bean and start the same activity with it.
 */
package xyz.belnenix.cloudpos.network;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.activitys.OrderDetailActivity;
import xyz.belnenix.cloudpos.pub.beans.OrderDetailedBean;
import xyz.belnenix.cloudpos.pub.beans.OrderPorderListBean;
import xyz.belnenix.cloudpos.pub.beans.ToBuyBean;
import xyz.belnenix.cloudpos.pub.utils.PriceTool;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.zprogresshud.ZProgressHUD;

public class GetOrderDetails {

    /**
     * Used for the dialog, every Intent and every toast, so it must be able to start activities.
     */
    private Context context;

    public GetOrderDetails(Context context) {
        this.context = context;
    }

    /**
     * Must be set before getData, because both the dismiss callback and the response handler call
     * it without a null check.
     */
    private OnRequestFinishListener listener;

    public void setOnRequestFinish(OnRequestFinishListener listener) {
        this.listener = listener;
    }

    public void getData(String pid) {
        final ZProgressHUD dialog = new ZProgressHUD(context);
        dialog.setOnDialogDismiss(new ZProgressHUD.OnDialogDismiss() {
            @Override
            public void onDismiss() {
                listener.onFinish();
            }
        });
        dialog.show();

        Map<String, String> map = new HashMap<String, String>();
        // The scanned or typed order number goes out as "num", scoped to the logged-in member's
        // shop.
        map.put("num", pid);
        map.put("shopid", MyApplication.getMember().getShopid());
        new PosRequest() {
            @Override
            public void onFinish(String response) {
                try {
                    dialog.dismiss();
                    listener.onFinish();
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson can
                    // fill in OrderDetailedBean rather than a plain map.
                    Type type = new TypeToken<
                            ResponseBean<OrderDetailedBean>>() {
                    }.getType();
                    ResponseBean<OrderDetailedBean> rBean = new Gson().<ResponseBean<OrderDetailedBean>>fromJson(response,
                            type);
                    // Only "0000" counts as success. A success with no detail info opens nothing
                    // and shows no toast.
                    if ("0000".equals(rBean.getCode())) {
                        if (rBean.getDetailInfo() != null) {
                            // Id and num both take the pay info's order number, so the detail
                            // screen can find the order by either field.
                            OrderPorderListBean bean = new OrderPorderListBean();
                            bean.setId(rBean.getDetailInfo().getPayInfo().getNum());
                            bean.setNum(rBean.getDetailInfo().getPayInfo().getNum());
                            Intent intent = new Intent(context, OrderDetailActivity.class);
                            intent.putExtra("bean", bean);
                            context.startActivity(intent);
                        }
                    } else {
                        // 跳转到扫一扫页面
                        Intent intent = new Intent(context, CaptureActivity.class);
                        // The reopened scanner handles the next code itself.
                        intent.putExtra("key_ishandler", true);
                        context.startActivity(intent);
                        EToast.show(context, "非本店订单");
                    }
                } catch (Exception e) {
                    // Any parse error lands here and shows the generic failure toast, as does a
                    // null pay info.
                    e.printStackTrace();
                    EToast.show(context, "获取订单数据异常");
                }
            }
        }.post("Order", "Order", map);
    }

    /**
     * 1.判断商品是否有下架的
     * 2.总支付金额生成
     * 3.商品详情生成
     */
    private void analysisOfData(OrderDetailedBean detailedBean) {
        double totalPrice = 0d;
        StringBuilder sb = new StringBuilder();
        for (OrderDetailedBean.GoodsDetail goodsDetail : detailedBean.getGoodsDetail()) {
            // Any goods status other than 2 stops the whole method with a toast, so toPay never
            // runs for a partly available order.
            if (goodsDetail.getStatus() != 2) {
                EToast.show(context, "部分产品已下架，暂不能购买");
                return;
            }
            // Builds "id-qty" pairs. For example, goods 7 with quantity 2 and goods 9 with
            // quantity 1 give "7-2,9-1," before the trailing comma is removed.
            sb.append(goodsDetail.getGoodsid()).append("-")
                    .append(goodsDetail.getGoodsnum()).append(",");
            totalPrice = PriceTool.add(
                    totalPrice,
                    PriceTool.totalPrice(
                            goodsDetail.getGoodsprice(),
                            goodsDetail.getGoodsnum()));
        }
        // An empty goods list leaves an empty string and a total of 0, and toPay is still called.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        toPay(sb.toString(), totalPrice, detailedBean.getPayInfo().getNum());
    }

    /**
     * Packs the goods string, total and order serial number into a ToBuyBean with order type 1,
     * using the member's shop name and id.
     */
    private void toPay(String goods, double totalPrice, String num) {
        ToBuyBean tb = new ToBuyBean();
        tb.setGoods(goods);
        tb.setOrderSerialnumber(num);
        tb.setTotalPrice(totalPrice);
        tb.setShopName(BaseApplication.getMember().getShopname());
        tb.setShopId(BaseApplication.getMember().getShopid());
        tb.setOrderType(1);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The activity is addressed by its class name inside this app's own package, and the bean
        // goes in the same "bean" extra that getData uses.
        intent.setClassName(context.getPackageName(), "xyz.belnenix.cloudpos.activitys.OrderDetailActivity");
        intent.putExtra("bean", tb);
        context.startActivity(intent);
    }

    public interface OnRequestFinishListener {
        void onFinish();
    }
}
