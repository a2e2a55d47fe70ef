/*
 * Stand-in for ShareSDK's one-key share screen (an outside SDK, not served): an empty activity
 * that receives the share extras.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;

public class ShareAllGird extends Activity {
}
