/*
 * Dialog class whose static helper opens a Facebook page, falling back to a browser view of the
 * web URL.
 */
package app.bonus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.support.AppUtils;

/**
 * 引导关注 Facebook 主页的弹窗
 * */
public class FacebookDialog extends Dialog implements View.OnClickListener {

 public static Intent openFacebookPage(Context context) {
  Intent intent = AppUtils.createFacebookIntent(context, "fb://page/100000000000001",
          "https://www.facebook.com/ExamplePage/");
  try {
   context.startActivity(intent);
  } catch (Exception e) {
   // Runs when the first launch throws; a failure here too is only printed, not rethrown.
   try {
    intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.facebook.com/ExamplePage/"));
    context.startActivity(intent);
   } catch (Exception e2) {
    e2.printStackTrace();
   }
  }
  // Returns the last intent tried, even if its launch failed.
  return intent;
 }

 protected FacebookDialog(Context context) {
  super(context);
 }

 @Override
 public void onClick(View v) {
 }

}
