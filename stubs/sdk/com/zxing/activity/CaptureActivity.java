// Stand-in for the zxing camera scanner screen: no camera here, the code is typed in. With
// "key_ishandler" false it returns the code as the "code" extra; with true it opens the scanned
// order itself through GetOrderDetails.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import xyz.belnenix.cloudpos.network.GetOrderDetails;

/**
 * The code is typed into a field instead of read by the camera as in the zxing scanner; an empty
 * entry only shows a toast and keeps the screen open.
 */
public class CaptureActivity extends Activity {
	private EditText codeET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeET = new EditText(this);
		codeET.setHint("请输入条码");
		codeET.setSingleLine(true);
		layout.addView(codeET, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button okBT = new Button(this);
		okBT.setText("确定");
		okBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCode(codeET.getText().toString().trim());
			}
		});
		layout.addView(okBT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}

	private void onCode(String code) {
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入条码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (getIntent().getBooleanExtra("key_ishandler", false)) {
			GetOrderDetails details = new GetOrderDetails(this);
			details.setOnRequestFinish(new GetOrderDetails.OnRequestFinishListener() {
				@Override
				public void onFinish() {
					finish();
				}
			});
			details.getData(code);
		} else {
			Intent data = new Intent();
			data.putExtra("code", code);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
