/*
 * Bridges a Unity player activity to Android services, answering most requests by sending a string
 * back through UnityPlayer.UnitySendMessage to a named GameObject and method. Portrait capture is
 * a chain of activity results. getPortrait starts the camera or gallery, onActivityResult hands
 * the image to cropPicture, and the crop result reaches saveBitmap, which rounds the image with
 * toRoundCornerBitmap and reports the saved path. mTemFile, mPortraitSize and the callback names
 * are shared by every step of that chain. Transform entries collect in two lists through
 * saveTransfromData until WriteResetTransfromFile turns one list into a text file.
 */
package com.jalbero.CCKindergarten;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Static reference to the last created instance, set in onCreate.
	 */
	public static Activity mActivity;

	private static final int PICK_REQUEST_CODE = 100;
	private static final int CAMERA_REQUEST_CODE = 101;
	private static final int CROP_REQUEST_CODE = 103;

	public static final String TYPE_ALBUM = "album";
	public static final String TYPE_CAMERA = "camera";

	private TelephonyManager tm;

	/**
	 * Scratch image shared by camera capture and crop output; getPortrait must set it before any
	 * capture step runs.
	 */
	private File mTemFile;

	private Context mContext;

	public UnityPlayer getUnityPlayer()
	{
		return mUnityPlayer;
	}

	public void hideSplash()
	{
		UnitySplashSDK.getInstance().onHideSplash();
	}

	/**
	 * Filled by saveTransfromData and read by WriteResetTransfromFile, one list per isStatic
	 * value; neither list is cleared, so each write repeats every entry added so far.
	 */
	public ArrayList<Hashtable<String, String>> mStaticHsArratlist = new ArrayList<Hashtable<String, String>>();
	public ArrayList<Hashtable<String, String>> mHsArratlist = new ArrayList<Hashtable<String, String>>();
	/**
	 * Assigned by getAndroidOsSystemProperties, which looks the method up again on every call.
	 */
	static Method systemProperties_get = null;

	private String mPortraitPath;

	/**
	 * Side length in pixels for both the crop output and the rounded bitmap; replaced by
	 * getPortrait.
	 */
	private int mPortraitSize = 200;
	private String mCallBackGameobjName = "GameManger";

	private String mCallbackMethodName = "potraitCallback";

	private String mDirectoryPath = Environment.getExternalStorageDirectory() + "/YCHD/portrait";

	private String mTransfromDataPath = Environment.getExternalStorageDirectory() + "/YCHD/transfromData";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The splash reads the player through UnityPlayer.currentActivity and getUnityPlayer, so
		// this runs after super.onCreate has created it.
		UnitySplashSDK.getInstance().onCreate(this, savedInstanceState);

		mActivity = this;

		Log.i("oncreate.........", ".............");

		mContext = this;
	}

	public void getBrandName(String objName, String getprop, String methodName)
	{
		// getprop is executed as a command, so the reply is that command's first output line, or
		// null when it fails or prints nothing.
		String name = getProp(getprop);

		UnityPlayer.UnitySendMessage(objName, methodName, name);
	}

	/**
	 * prog is run as a command line, not looked up as a property name. The result is the first
	 * line of its output, or null if there is none or it can't be started.
	 */
	public static String getProp(String prog)
	{

		java.lang.Process process = null;

		String ret = null;

		try
		{
			process = Runtime.getRuntime().exec(prog);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return ret;
		}

		InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		try
		{
			ret = bufferedReader.readLine();
			bufferedReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		process.destroy();

		return ret;
	}

	public void OnHideSystemNavigation()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public void saveTransfromData(String data, String isStatic)// 保存角色的transfrom
																// 原始数据
	{

		System.out.println("保存transfromdata String");

		// Input is "key:value" pairs separated by commas, e.g.
		// "Name:Cube,px:1,py:0,pz:2,ry:90,scale:1.5". A pair without ':' makes kvp[1] throw
		// ArrayIndexOutOfBoundsException, and a value containing ':' keeps only its first part.
		String[] propertys = data.split(",");
		Hashtable<String, String> temp = new Hashtable<String, String>();
		for (int i = 0; i < propertys.length; i++)
		{
			String kvp[] = propertys[i].split(":");
			System.out.println(kvp[0] + "--->" + kvp[1]);
			temp.put(kvp[0], kvp[1]);
		}

		// Any value other than "true", in any letter case, goes to the non-static list.
		if (isStatic.toLowerCase().equals("true"))
		{

			mStaticHsArratlist.add(temp);
		}
		else
		{
			mHsArratlist.add(temp);
		}

	}

	public void WriteResetTransfromFile(String isStatic)
	{
		System.out.println("WriteResetTransfromFile......");
		StringBuilder txtBuilder = new StringBuilder();
		ArrayList<Hashtable<String, String>> tempList = new ArrayList<Hashtable<String, String>>();
		String FileName = "";
		if (isStatic.toLowerCase().equals("true"))
		{
			// tempList aliases the chosen field list rather than copying it.
			tempList = mStaticHsArratlist;
			FileName = "/transfromStaticData.txt";
		}
		else
		{
			tempList = mHsArratlist;
			FileName = "/transfromData.txt";
		}
		// Each entry needs Name, px, py, pz, ry and scale. A missing number reaches
		// Float.parseFloat as null and throws before the try below, so nothing is written.
		// Example: Name Cube with px 1 yields case "Cube": followed by offPostion = new
		// Vector3(1.0f,...
		for (int i = 0; i < tempList.size(); i++)
		{
			txtBuilder.append("case " + '"' + tempList.get(i).get("Name") + '"' + ":\n");
			float Px = Float.parseFloat(tempList.get(i).get("px"));
			float Py = Float.parseFloat(tempList.get(i).get("py"));
			float Pz = Float.parseFloat(tempList.get(i).get("pz"));
			float Ry = Float.parseFloat(tempList.get(i).get("ry"));
			float scale = Float.parseFloat(tempList.get(i).get("scale"));

			txtBuilder.append("offPostion = new Vector3(" + Px + "f," + Py + "f," + Pz + "f);\n");
			txtBuilder.append("offRotation = new Vector3(0," + Ry + "f,0);\n");
			txtBuilder.append("offScale = Vector3.one*" + scale + "f;\n");

			txtBuilder.append("break;\n");
		}

		try
		{
			File file = new File(mTransfromDataPath);
			if (!file.exists())
				file.mkdirs();
			// FileName starts with '/', but File(parent, child) still resolves it under
			// mTransfromDataPath; the stream overwrites any earlier file of that name.
			file = new File(file, FileName);
			FileOutputStream out = new FileOutputStream(file);

			out.write(txtBuilder.toString().getBytes());
			out.close();

			System.out.println("WriteResetTransfromFile写入成功！！！！！");

		}
		catch (Exception e)
		{
			e.printStackTrace();

			System.out.println("WriteResetTransfromFile写入出错！");
		}

	}

	public void getDeviceModel(String objName, String methodName)
	{
		UnityPlayer.UnitySendMessage(objName, methodName, Build.MODEL);
	}

	public void getDeviceId(String objName, String methodName)
	{
		String deviceId = "";

		TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// Whatever getDeviceId returns, null included, is passed to Unity unchanged.
		deviceId = mTm.getDeviceId();

		UnityPlayer.UnitySendMessage(objName, methodName, deviceId);

		System.out.println("取到设备ID ：" + deviceId);
	}

	public void getMac(String objName, String methodName)
	{
		String str = "";

		String macSerial = null;

		try
		{

			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

			InputStreamReader ir = new InputStreamReader(pp.getInputStream());

			LineNumberReader input = new LineNumberReader(ir);

			// Stops at the first line read; macSerial stays null if the command prints nothing or
			// fails, and that null is what Unity receives.
			for (; null != str;)
			{

				str = input.readLine();

				if (str != null)
				{

					macSerial = str.trim();

					break;

				}

			}

			input.close();

			pp.destroy();

		}
		catch (IOException ex)
		{

			ex.printStackTrace();

		}

		UnityPlayer.UnitySendMessage(objName, methodName, macSerial);

	}

	public void getAndroidId(String objName, String methodName)
	{
		String androidId = "";

		// Uses mContext, which is only set in onCreate.
		androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		UnityPlayer.UnitySendMessage(objName, methodName, androidId);

		System.out.println("取到Android ID ：" + androidId);

	}

	public void getPhotoPath(String objName, String methodName)
	{
		String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

		File file = new File(path);

		if (!file.exists() || file.isFile())
		{
			/***** 创建文件夹 ******/
			file.mkdirs();

		}
		UnityPlayer.UnitySendMessage(objName, methodName, path);
	}

	public void saveImage(String srcPath)
	{

		// The work runs on a new thread, so this returns before the MediaStore row exists and the
		// caller gets no reply.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					long time = System.currentTimeMillis();
					// DATE_TAKEN is in milliseconds while DATE_ADDED and DATE_MODIFIED are in
					// seconds, e.g. 5000123 ms gives 5000.
					long add = time / 1000;
					ContentValues values = new ContentValues();
					ContentResolver resolver = mContext.getContentResolver();
					values.put(MediaStore.Images.Media.DATA, srcPath);
					values.put(MediaStore.Images.Media.TITLE, srcPath);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, srcPath);
					values.put(MediaStore.Images.Media.DATE_TAKEN, time);
					values.put(MediaStore.Images.Media.DATE_ADDED, add);
					values.put(MediaStore.Images.Media.DATE_MODIFIED, add);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// If insert returns null, uri.toString throws and the catch only prints it, so
					// no scan broadcast is sent.
					Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Log.e("TAG", "URI：" + uri.toString());
					mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					Log.e("TAG", "保存结果：");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}).start();

		System.out.println("saveImage  -------------new Thread(new Object(srcPath)).start();" + srcPath);

	}

	public static boolean hasKitkat()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public void isAvilible(String objName, String methodName, String packageName)
	{

		PackageManager packageManager = mContext.getPackageManager();

		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

		List pName = new ArrayList();
		if (pinfo != null)
		{
			for (int i = 0; i < pinfo.size(); i++)
			{
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}

		System.out.println("调用微信检测插件.....");

		// The reply is "true" only when packageName exactly matches an installed package's name.
		boolean isInstalled = pName.contains(packageName);

		UnityPlayer.UnitySendMessage(objName, methodName, String.valueOf(isInstalled));

	}

	public void shareMessage(String path)
	{
		System.out.println("分享---地址：" + path);
		File file = new File(path);
		// A missing file is only logged; no chooser opens and Unity gets no reply.
		if (!file.exists())
		{
			System.out.println("分享文件不存在");

		}
		else
		{
			Uri imageUri = Uri.fromFile(file);
			Log.d("share", "uri:" + imageUri);

			// 创建分享的Dialog
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, "分享"));
		}

	}

	// 获取照片
	public void getPortrait(final String type, final String callbackGameobjName, final String callbackMethodName, final int returnImageSize)
	{

		System.out.println("获取照片 ==");

		// Without mounted external storage it shows a toast and returns before the callback fields
		// below are updated.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(mDirectoryPath);

		if (!file.exists())
		{

			file.mkdirs();
		}

		// Every request reuses the same tem.png, overwriting the previous capture.
		mTemFile = new File(file, "/tem.png");

		if (TYPE_CAMERA.equals(type))
		{ // 相机
			takePhoto();
		}
		else if (TYPE_ALBUM.equals(type))
		{ // 相册
			pickPicture();
		}
		else
		{
			Log.e("TAG", "无效的挑选相册类型");
		}

		// Set after the picker or camera is launched, yet read only by later onActivityResult
		// calls through cropPicture and saveBitmap; an unknown type still replaces them.
		mCallBackGameobjName = callbackGameobjName;
		mCallbackMethodName = callbackMethodName;
		mPortraitSize = returnImageSize;

	}

	/**
	 * 拍照
	 */
	private void takePhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTemFile));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 从相册取照
	 */
	private void pickPicture()
	{

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_REQUEST_CODE);
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_REQUEST_CODE);
		}

	}

	private void cropPicture(Uri uri)
	{
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		// The crop writes into mTemFile, replacing a camera shot, and asks for a square result of
		// mPortraitSize by mPortraitSize pixels, which saveBitmap then reads back.
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTemFile));
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", mPortraitSize);
		cropIntent.putExtra("outputY", mPortraitSize);
		startActivityForResult(cropIntent, CROP_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which stops the chain with no callback.
		if (resultCode == RESULT_OK)
		{

			switch (requestCode)
			{
			case CAMERA_REQUEST_CODE:
				Uri uri = Uri.fromFile(mTemFile);
				cropPicture(uri);
				break;
			case PICK_REQUEST_CODE:
				cropPicture(data.getData());
				break;
			// CROP_REQUEST_CODE and any other code land here, making the save the last step of the
			// chain.
			default:
				saveBitmap();
				break;
			}
		}
	}

	private void saveBitmap()
	{
		Bitmap bmp = BitmapFactory.decodeFile(mTemFile.getPath());

		bmp = toRoundCornerBitmap(bmp, mPortraitSize);

		File file = new File(mDirectoryPath);

		// The name is the current time in milliseconds, so each saved portrait gets its own file
		// and earlier ones stay.
		File file1 = new File(file.getPath(), System.currentTimeMillis() + ".png");

		mPortraitPath = file1.getPath();

		try
		{
			FileOutputStream fout = new FileOutputStream(file1);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.close();

			// Unity hears back only after the PNG is written; an exception while writing skips the
			// message.
			UnityPlayer.UnitySendMessage(mCallBackGameobjName, mCallbackMethodName, mPortraitPath);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The output is always a roundPixels square in ARGB_8888, so the masked-off corners stay
	 * transparent. With roundPixels 200 and a 200x200 input, the 200-pixel radii exceed half the
	 * side, so the mask is a full circle. A larger input is cut to its top-left region. The input
	 * is recycled, so callers must not use it afterward.
	 */
	public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int roundPixels)
	{

		Bitmap output = Bitmap.createBitmap(roundPixels, roundPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		RectF roundRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// 相当于内切圆
		canvas.drawRoundRect(roundRect, roundPixels, roundPixels, paint);
		paint.reset();
		// SRC_IN——取两层绘制交集。显示上层。
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		return output;
	}

	/**
	 * Calls the hidden android.os.SystemProperties.get(String) by reflection, returning "" when
	 * that yields null and null when any step throws.
	 */
	public static String getAndroidOsSystemProperties(String key)
	{
		String ret;
		try
		{
			systemProperties_get = Class.forName("android.os.SystemProperties").getMethod("get",
					new Class[]
					{ String.class });
			if ((ret = (String) systemProperties_get.invoke(null, new Object[]
			{ key })) != null)
				return ret;
			return "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
