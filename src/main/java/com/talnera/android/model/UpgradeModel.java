/*
 * Checks for a newer app version. checkVersion downloads version.xml from a base URL, takes the
 * Value attribute of the first root child element that has attributes, and compares it part by
 * part with the running version. The result goes to the listener passed to the constructor. It
 * arrives through one of onNeedUpgrade, onNeedNotUpgrade or onFailed, and onFinish follows. Every
 * listener call is skipped when the listener is null.
 */
package com.talnera.android.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnera.android.R;
import com.talnera.android.util.Misc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 描述： 安装升级检查更新
 */
public class UpgradeModel {

	private OnCheckListener mOnCheckListener;  //升级接口

	/**
	 * 构造方法
	 *
	 * @param listener 版本检查回调
	 */
	public UpgradeModel(OnCheckListener listener) {
		mOnCheckListener = listener;
	}

	public void checkVersion(final Context context) {
		// The base URL comes from the talnera.update.url system property when it is set, otherwise
		// from the built-in default. Both version.xml and the APK file name are appended directly,
		// so the base must end with a slash.
		final String updateUrl = System.getProperty("talnera.update.url", "http://downloads.example/update/");
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler saves the response body to a file that onSuccess parses. checkVersion
		// returns before any of these callbacks run.
		client.get(updateUrl + "version.xml",
				   new FileAsyncHttpResponseHandler(context) {

					   @Override
					   public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
						   Log.e("update_failure", "update failure，" + throwable);
						   if (mOnCheckListener != null) {
							   mOnCheckListener.onFailed(Misc.getStrValue(R.string.other_9));
						   }
					   }

					   @Override
					   public void onFinish() {
						   if (mOnCheckListener != null) {
							   // The HTTP library calls onFinish after onSuccess or onFailure, so
							   // listeners get the result first and the finish notice last.
							   mOnCheckListener.onFinish();
						   }
					   }

					   @Override
					   public void onSuccess(int code, Header[] headers, File file) {
						   Log.i("update_success", "update success，" + code);
						   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						   try {
							   // 禁止DOCTYPE声明，防止外部实体注入
							   factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						   } catch (ParserConfigurationException ignored) {
						   }
						   try {
							   DocumentBuilder builder = factory.newDocumentBuilder();
							   Document doc = builder.parse(file);
							   Node root = doc.getDocumentElement();
							   NodeList nl = root.getChildNodes();
							   String newVersion = "";
							   // Only the first element child that has any attributes is used.
							   // Text and comment nodes between elements are skipped, and later
							   // elements are ignored.
							   for (int i = 0; i < nl.getLength(); i++) {
								   Node curNode = nl.item(i);
								   if (curNode.getNodeType() == Node.ELEMENT_NODE) {
									   // 这个节点有属性
									   if (curNode.hasAttributes()) {
										   // 获取属性
										   NamedNodeMap attrs = curNode.getAttributes();
										   Node valueAttr = attrs.getNamedItem("Value");
										   // If that element has attributes but none named Value,
										   // valueAttr is null, and the resulting
										   // NullPointerException ends in the catch below as
										   // onFailed.
										   newVersion = valueAttr.getNodeValue();
										   break;
									   }
								   }
							   }
							   // An empty value, for example from a root with no attributed child,
							   // counts as a failed check.
							   if (!TextUtils.isEmpty(newVersion)) {
								   String currentVersion = Misc.Ag360AppVersion;
								   Log.i("versioninfo", newVersion + "    " + currentVersion);
								   String[] newVersionArr = newVersion.split("\\.");
								   String[] currentVersionArr = currentVersion.split("\\.");
								   // A value made only of dots, such as ".", splits into an empty
								   // array. This guard reports that as a failure; otherwise the
								   // loop would run zero times and no callback would fire.
								   if (newVersionArr == null || currentVersionArr == null || currentVersionArr.length <= 0 || newVersionArr.length <= 0) {
									   if (mOnCheckListener != null) {
										   mOnCheckListener.onFailed(Misc.getStrValue(R.string.other_9));
									   }
									   return;
								   }
								   // The download URL uses the same base plus the remote version
								   // string, so remote 2.1.0 gives
								   // client-official-release-v2.1.0.apk.
								   String apkUrl = updateUrl + "client-official-release-v" + newVersion + ".apk";
								   int minLength = Math.min(currentVersionArr.length, newVersionArr.length);
								   // Parts are compared as integers from the left, and the first
								   // differing part decides. For example, current 1.10 against
								   // remote 1.9 stops at 9 < 10 and reports no upgrade.
								   for (int i = 0; i < minLength; i++) {
									   int curVer = Integer.parseInt(currentVersionArr[i]);
									   int newVer = Integer.parseInt(newVersionArr[i]);
									   if (newVer > curVer) {
										   if (mOnCheckListener != null) {
											   mOnCheckListener.onNeedUpgrade(newVersion, apkUrl);
										   }
										   break;
									   } else if (newVer == curVer) {
										   // When all shared parts are equal, the longer version
										   // wins. Current 1.2 against remote 1.2.1 upgrades,
										   // while equal lengths or a longer current version
										   // report no upgrade.
										   if (i == minLength - 1 && mOnCheckListener != null) {
											   if (newVersionArr.length > currentVersionArr.length) {
												   mOnCheckListener.onNeedUpgrade(newVersion, apkUrl);
											   } else {
												   mOnCheckListener.onNeedNotUpgrade();
											   }
										   }
										   continue;
									   } else {
										   if (mOnCheckListener != null) {
											   mOnCheckListener.onNeedNotUpgrade();
										   }
										   break;
									   }
								   }
							   } else {
								   if (mOnCheckListener != null) {
									   mOnCheckListener.onFailed(Misc.getStrValue(R.string.other_9));
								   }
							   }
						   } catch (ParserConfigurationException | SAXException | IOException | NumberFormatException | NullPointerException e) {
							   e.printStackTrace();
							   if (mOnCheckListener != null) {
								   mOnCheckListener.onFailed(Misc.getStrValue(R.string.other_9));
							   }
						   }
					   }
				   });


	}


	/**
	 * 版本检查接口
	 */
	public interface OnCheckListener {

		/**
		 * 完成
		 */
		void onFinish();

		/**
		 * 需要更新
		 */
		void onNeedUpgrade(String version, String url);

		/**
		 * 已经是最新
		 */
		void onNeedNotUpgrade();

		/**
		 * 检查失败
		 */
		void onFailed(String msg);

	}
}
