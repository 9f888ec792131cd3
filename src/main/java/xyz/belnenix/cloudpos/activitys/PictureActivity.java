/*
 * Lets a shop pick its background image from its current one plus eight built-in images, or upload
 * a new one from the camera or album. getPList fetches the current image address, and setBg fills
 * the shared pathList with it followed by the built-in file paths. PictureAdapter shows that list
 * as two images per ViewPager page. Tapping an image sends that file through uploadBackground,
 * while the dialog path goes through PhotoTool, onActivityResult and getPic. Both uploads report
 * progress through mHandler and, on success, call getPList again so the first page shows the new
 * background.
 */
package xyz.belnenix.cloudpos.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.belnenix.cloudpos.MyApplication;
import xyz.belnenix.cloudpos.R;
import xyz.belnenix.cloudposlib.bases.BaseActivity;
import xyz.belnenix.cloudposlib.bases.BaseApplication;
import xyz.belnenix.cloudposlib.beans.ResponseBean;
import xyz.belnenix.cloudposlib.interfaces.ProgressListener;
import xyz.belnenix.cloudposlib.network.PosRequest;
import xyz.belnenix.cloudposlib.network.ProgressEntity;
import xyz.belnenix.cloudposlib.util.ActAllManage;
import xyz.belnenix.cloudposlib.util.AppUtil;
import xyz.belnenix.cloudposlib.util.PhotoTool;
import xyz.belnenix.cloudposlib.views.EToast;
import xyz.belnenix.cloudposlib.views.LoadingDialog;

public class PictureActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager pictureVP;
	private List<String> pathList;
	private TextView tv_xuanqu;
	private static final short CODE_ALBUM = 17;
	private static final short CODE_CAMERA = 18;
	private static final short CODE_CROP = 19;
	private PhotoTool addPicPT;
	private PictureAdapter mAdapter;
	private DisplayImageOptions optionsThumbNail = null;
	private boolean isAdd = true;
	private ImageLoader loader;
	private LoadingDialog loadingDialog;

	private static final short UI_NUMBER_PROGRESSBAR_FLASH = 0x01;

	/**
	 * Bound to the thread that creates the activity, so progress values sent from the upload
	 * listeners reach the dialog there. It does nothing while loadingDialog is null and dismisses
	 * the dialog once progress reaches its max.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UI_NUMBER_PROGRESSBAR_FLASH:
				if (loadingDialog != null) {
					long progress = (Long) msg.obj;
					loadingDialog.setProgress(progress);
					if (progress >= loadingDialog.getMax()) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picture);
		super.onCreate(savedInstanceState);
		ActAllManage.add(getClass().getName(), this);

		// getPList runs after super.onCreate because its reply calls setBg, which edits the
		// pathList and adapter that initView creates.
		getPList("1");
	}

	@Override
	protected String setTitle() {
		return "背景图";
	}

	@Override
	protected void findView() {
		tv_xuanqu = (TextView) findViewById(R.id.tv_xuanqu);
		tv_xuanqu.setOnClickListener(this);
		pictureVP = (ViewPager) findViewById(R.id.vp_picture);

	}

	@Override
	protected void initView() {
		// RGB_565 with integer in-sample scaling keeps decoded thumbnails small, and caching in
		// memory and on disk avoids reloading them when a page is rebuilt.
		optionsThumbNail = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisk(true).cacheInMemory(true).build();
		if (loader == null) {
			loader = ImageLoader.getInstance();
		}

		pathList = new ArrayList<String>();
		// The adapter keeps this same list object, so setBg's in-place clear and refill reaches it
		// once notifyDataSetChanged runs.
		mAdapter = new PictureAdapter(pathList);
		int toPX = xyz.belnenix.cloudposlib.util.Math.dip2px(context, 10);
		pictureVP.setPageMargin(toPX);
		pictureVP.setAdapter(mAdapter);

	}

	/**
	 * 上传背景图
	 */
	private void uploadBackground(Uri uri) {

		Map<String, String> mp = new HashMap<String, String>();
		Map<String, String> fileMap = new HashMap<String, String>();
		// Sends the shop id, type "1" and the chosen file's path under "mainpic". For a built-in
		// image the Uri was parsed from a plain path, so getPath gives that path back.
		mp.put("id", BaseApplication.getMember().getShopid());
		mp.put("type", "1");
		fileMap.put("mainpic", uri.getPath());
		PosRequest request = new PosRequest() {
			@Override
			public void onFinish(String s) {
				Type type = new TypeToken<ResponseBean>() {

				}.getType();
				ResponseBean rb = new Gson().fromJson(s, type);
				// On success the list is fetched again, which rebuilds every page with the new
				// current image.
				if ("0000".equals(rb.getCode())) {
					EToast.show(PictureActivity.this, "更换成功");
					hideProgress();
					getPList("1");

				} else {
					EToast.show(PictureActivity.this, "更换失败");
					hideProgress();
				}
			}
		};
		ProgressListener listener = new ProgressListener() {

			@Override
			public void progress(long progress) {
				Message msg = Message.obtain();
				msg.what = UI_NUMBER_PROGRESSBAR_FLASH;
				msg.obj = progress;
				mHandler.sendMessage(msg);
			}
		};
		ProgressEntity pre = request.getProgressEntity("Playimg", "Playimgedit", mp, fileMap, listener);
		request.post(pre);
	}


	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xuanqu:
			// Both upload requests send the shop id, so choosing a picture is refused while it is
			// empty.
			if (TextUtils.isEmpty(BaseApplication.getMember().getShopid())) {
				EToast.show(context, "请先开通云POS商城! ");
			} else {
				toGetPhoto();
			}
			break;
		}
	}
	private void getPList(final String typeValue){
		showProgress("获取图片资源中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopid", MyApplication.getMember().getShopid());
		map.put("type", typeValue);
		new PosRequest() {

			@Override
			public void onFinish(String json) {
				hideProgress();
				Type type = new TypeToken<ResponseBean<List<Map<String,String>>>>() {

				}.getType();
				ResponseBean<List<Map<String, String>>> rBean = new Gson().fromJson(json, type);
				if (rBean != null && "0000".equals(rBean.getCode())) {
					List<Map<String, String>> l= rBean.getDetailInfo();
					// On success with an empty list, or on a failure code, setBg("") still shows
					// the built-in images.
					if (l != null && l.size() > 0) {
						// The first entry's "img" value is taken as the current background
						// address.
						Map<String, String> m = l.get(0);
						setBg(m.get("img"));
					} else {
						setBg("");
					}
						
				} else {
					setBg("");
				}
			}
		}.post("Playimg", "Playimg", map);
	}
	private void setBg(String url) {
		// pathList ends with nine entries. Index 0 is the given address, possibly empty, and
		// indexes 1 to 8 are bg_02 to bg_09 under the image loader's cache directory.
		pathList.clear();
		String[] names = {"bg_02.jpg", "bg_03.jpg", "bg_04.jpg", "bg_05.jpg", "bg_06.jpg",
				"bg_07.jpg", "bg_08.jpg", "bg_09.jpg"};
		pathList.add(url);
		for(int i= 0;i<names.length;i++){
			pathList.add(StorageUtils.getCacheDirectory(context).getPath() + "defaultbg_1/" + names[i]);
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	
	}
	
	class PictureAdapter extends PagerAdapter{
		public List<String> mList;
		private int mChildCount = 0;
		public PictureAdapter(List<String> pathList) {
			mList = pathList;
		}

		@Override
		public int getCount() {
			// Rounds the list size up to pages of two, so nine entries give five pages, the last
			// one with only a left image.
			return mList == null ? 0 : (mList.size() % 2 == 0 ? mList.size()/2 :mList.size()/2+1) ;
		}
		@Override
		public void notifyDataSetChanged() {
			// Records the page count so getItemPosition can return POSITION_NONE for that many
			// existing pages. The ViewPager then destroys and rebuilds them instead of keeping
			// views that show old paths.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		@Override
		public void destroyItem(ViewGroup viewGroup, int postion, Object obj) {
			viewGroup.removeView((View)obj);
		}
		
		@Override
		public Object instantiateItem(ViewGroup viewGroup, final int postion) {
			View view = View.inflate(context, R.layout.vp_item01, null);
			final ImageView leftIV = (ImageView) view.findViewById(R.id.iv_bg_left);
			ImageView rightIV = (ImageView) view.findViewById(R.id.iv_bg_right);
			TextView fontTV = (TextView) view.findViewById(R.id.tv_font);
			int toPX = xyz.belnenix.cloudposlib.util.Math.dip2px(context, 50);
			// Each image is half of the screen width less 50dp and twice as tall as wide. A 1080px
			// screen where 50dp converts to 150px gives 465 by 930.
			int leftwidth = (AppUtil.getScreenWidth(context)- toPX)/2;
			FrameLayout.LayoutParams leftparams = new FrameLayout.LayoutParams(leftwidth,leftwidth*2);
			leftIV.setLayoutParams(leftparams);
			int rightwidth = (AppUtil.getScreenWidth(context)- toPX)/2;
			LinearLayout.LayoutParams rightparams = new LinearLayout.LayoutParams(rightwidth,rightwidth*2);
			rightIV.setLayoutParams(rightparams);
			if(postion == 0){
				fontTV.setVisibility(View.VISIBLE);
				// A current address that does not start with "http", such as the empty one setBg
				// gets on failure, is replaced by entry 1, the first built-in image, so the slot
				// is not blank.
				if(mList.get(0).startsWith("http")){
					loader.displayImage(mList.get(0), leftIV, optionsThumbNail);
				}else{
					loader.displayImage("file://" + mList.get(1), leftIV, optionsThumbNail);
				}
			}else{
				fontTV.setVisibility(View.GONE);
				loader.displayImage("file://" + mList.get(postion*2), leftIV, optionsThumbNail);
			}
			
			// With nine entries the last page, 4, has no entry 9, so its right image is hidden.
			if(postion*2+1 < mList.size()){
				loader.displayImage("file://" + mList.get(postion*2+1), rightIV, optionsThumbNail);
			}else{
				rightIV.setVisibility(View.INVISIBLE);
			}
			
			leftIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The left image of page 0 is the current background, so tapping it uploads
					// nothing.
					if (postion != 0) {
						showProgress("加载中...");
						uploadBackground(Uri.parse(mList.get(postion * 2)));
						pictureVP.setCurrentItem(0);
					}
				}
			});
			rightIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgress("加载中...");
					// This also applies on page 0, where the right image is entry 1.
					uploadBackground(Uri.parse(mList.get(postion * 2 + 1)));
					pictureVP.setCurrentItem(0);
				}
			});
			
			viewGroup.addView(view);
			return view;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uploads only when PhotoTool reports a result it handled; addPicPT is created here when
		// the activity was recreated while the picker was open.
		if (addPicPT == null)
			addPicPT = new PhotoTool(context, CODE_ALBUM, CODE_CAMERA, -1);
		if(addPicPT.onActivityResult(requestCode,resultCode,data))
		getPic();
	}

	// 上传图片
	private void getPic() {
		showProgress("设置图片中...");
		Map<String, String> mp = new HashMap<String, String>();
		Map<String, String> fileMap = new HashMap<String, String>();
		mp.put("id", BaseApplication.getMember().getShopid());
		mp.put("type", "1");
		// getPhotoPath gives the file PhotoTool produced for the camera or album result.
		if (addPicPT != null)
			fileMap.put("mainpic", addPicPT.getPhotoPath());
		PosRequest request = new PosRequest() {
			@Override
			public void onFinish(String s) {
				Type type = new TypeToken<ResponseBean>() {
				}.getType();
				ResponseBean rb = new Gson().fromJson(s, type);
				// Success leaves the progress open here, since getPList shows its own progress and
				// hides it when its reply arrives.
				if ("0000".equals(rb.getCode())) {
					EToast.show(PictureActivity.this, "更换成功");
					getPList("1");
				} else {
					EToast.show(PictureActivity.this, "更换失败");
					hideProgress();
				}
			}
		};
		ProgressListener listener = new ProgressListener() {
			@Override
			public void progress(long progress) {
				Message msg = Message.obtain();
				msg.what = UI_NUMBER_PROGRESSBAR_FLASH;
				msg.obj = progress;
				mHandler.sendMessage(msg);
			}
		};
		ProgressEntity pre = request.getProgressEntity("Playimg", "Playimgedit", mp, fileMap, listener);
		request.post(pre);
	}

	/**
	 * 获取图片
	 */
	private void toGetPhoto() {
		CharSequence[] items = {"相机拍照", "相册选择"};
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(true);
		// Item 0 is the camera and item 1 the album, matching the which check in requestSelect.
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestSelect(which);
			}
		});
		final AlertDialog dlg = dialog.create();
		dlg.show();
	}

	private void requestSelect(int which) {
		// PhotoTool is created once with the album and camera request codes, and onActivityResult
		// later hands results back to this instance while it exists.
		if (addPicPT == null)
			addPicPT = new PhotoTool(context, CODE_ALBUM, CODE_CAMERA, -1);
		if (which == 0) {
			addPicPT.enterCamera();
		} else {
			addPicPT.enterAlbum();
		}
	}
}
