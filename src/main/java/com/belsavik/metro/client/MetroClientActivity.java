/*
 * Starts a Cordova web app from content shipped as encrypted zip assets. onCreate lays a
 * full-screen splash over the web view, sends a VIEW intent's link to the app-link handler, and
 * unpacks resData.mp3 only when its first 32 bytes differ from a stored copy. It then always
 * unpacks wwwData.mp3 into the same private "www" directory and loads its index.html. Unpacking
 * reads an asset whole, decrypts it with MessageCipher, extracts the zip, and adds the two Cordova
 * scripts under libs/. onResume links crash reporting to HockeyApp when the manifest names an app
 * id.
 */
package com.belsavik.metro.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belsavik.app.android.services.PackageHandler;
import com.belsavik.app.android.services.PrivateFileCleaningWebViewClient;
import com.belsavik.app.core.AppContext;
import com.belsavik.app.android.services.ActivityLauncher;
import com.belsavik.clock.impl.MessageCipher;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.impl.ReportingCrashReporter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class MetroClientActivity extends CordovaActivity {

  /**
   * Read by MetroWebView to decide whether the back key is swallowed; set only by hideSplash and
   * never reset.
   */
  boolean splashDismissed = false;
  /**
   * Becomes null after the first hideSplash, which turns later calls into no-ops.
   */
  private ImageView splashView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();

    // Built after init() so it is added over the web view's content and covers it until
    // hideSplash.
    splashView = new ImageView(this);
    // The drawable is found by its name "splash" in this app's own package at runtime.
    splashView.setImageResource(getResources().getIdentifier("splash", "drawable", getApplicationContext().getPackageName()));
    splashView.setScaleType(ScaleType.FIT_XY);
    getWindow().addContentView(splashView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    // A new handler is stored in the shared AppContext field each time onCreate runs, replacing
    // any earlier one.
    AppContext.appLinks = new PackageHandler(this, AppContext.packageFilter, new ActivityLauncher());
    Intent intent = getIntent();
    // Only VIEW intents that carry a data string are forwarded; a plain launch skips this.
    if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
      AppContext.appLinks.handleAppLink(intent.getDataString());
    }

    Context context = getApplicationContext();

    // resData.mp3 is unpacked only when its first 32 bytes differ from the stored copy. The copy
    // is written after a successful unpack, so a start that stops before that point or fails to
    // unpack unpacks again next time.
    if (needsResourceUnpack(context) && unpackWwwAsset(context, "resData.mp3") != null) {

      OutputStream zipCopy = null;
      InputStream zipStream = null;
      try {
        // The asset is opened again because unpackWwwAsset consumed its own stream; reading
        // restarts at byte 0.
        zipStream = context.getAssets().openFd("resData.mp3").createInputStream();

        // Recording a copy of the first 32 bytes of "resData.mp3"
        byte[] firstBlock = readFirst32Bytes(zipStream);
        // needsResourceUnpack reads this same key on the next start to compare against the asset.
        zipCopy = Services.platform.openOutputStream("ZIP_FILE_FIRST_32_BYTES");
        zipCopy.write(firstBlock);

      } catch (IOException ex) {
        // The failure is only printed; onCreate goes on to unpack wwwData.mp3.
        ex.printStackTrace();
      } finally {
        if (zipStream != null) {
          try {
            zipStream.close();
          } catch (IOException ex) {
          }
        }
        if (zipCopy != null) {
          try {
            zipCopy.close();
          } catch (IOException ex) {
          }
        }
      }

    }

    // Runs on every start, writing over same-named files, so files from an earlier resData.mp3
    // unpack stay in the directory beside them.
    File www = unpackWwwAsset(context, "wwwData.mp3");

    // index.html must be one of the entries in wwwData.mp3; it is the page Cordova opens.
    File startFile = new File(www, "index.html");

    // getAbsoluteFile makes the URL a full path under the app's private data directory.
    super.loadUrl("file://" + startFile.getAbsoluteFile().toString());
  }

  /**
   * Registers HockeyApp crash reporting if an app id is provided in the manifest meta-data
   * ("hockey.appId")
   */
  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume, so registration is repeated each time the activity returns to the
    // front.
    Bundle bundle = getMetaData();
    String hockeyAppId = null;
    if (bundle != null) {
      hockeyAppId = bundle.getString("hockey.appId");
    }
    // An empty string counts the same as no id, and crash reporting is then left as it was.
    boolean hasHockeyAppId = hockeyAppId != null && hockeyAppId.length() > 0;
    if (hasHockeyAppId) {
      HockeyAppListener listener = new HockeyAppListener(this);
      // Services.crashReporter must be a ReportingCrashReporter here, or the cast in the next line
      // throws.
      CrashManager.register(this, hockeyAppId, listener);
      // Services.crashReporter hands its reports on to HockeyApp from here on
      ((ReportingCrashReporter) Services.crashReporter).setDelegate(listener);

      // Bundle.getBoolean gives false for a missing key, so update checks run only when the
      // manifest sets the flag.
      if (bundle.getBoolean("hockey.enableUpdateCheck")) {
        UpdateManager.register(this, hockeyAppId);
      }
    }
  }

  /**
   * Returns null both when the lookup throws and when the manifest declares no meta-data, so
   * callers check for null.
   */
  private Bundle getMetaData() {
    Bundle bundle = null;
    try {
      ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      bundle = ai.metaData;
    } catch (Exception e) {
      Log.e("MetroClientActivity", "Failed to load meta-data: " + e.getMessage());
    }
    return bundle;
  }

  @Override
  protected final CordovaWebView makeWebView() {
    // The activity is passed so the view can read splashDismissed.
    return new MetroWebView(this, this);
  }

  @Override
  protected final CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
    // The client gets the same private "www" directory that unpackWwwAsset writes into.
    return new PrivateFileCleaningWebViewClient(this, webView, getApplicationContext().getDir("www", MODE_PRIVATE));
  }

  public final void hideSplash() {
    if (splashView != null) {
      splashDismissed = true;
      splashView.setVisibility(View.GONE);
      splashView = null;
    }
  }

  /**
   * Shared by every writeStreamToFile call; all of them run in turn from onCreate.
   */
  private static byte[] buffer = new byte[4096];
  
  /*
   * Decrypts the specified asset and unzips it into the
   * www directory, then copies the cordova scripts there
   * 
   * Returns www directory, or null on failure
   */
  private static File unpackWwwAsset(Context context, String filepath) {
    // Decryption, extraction and the script copies each return null on failure, so a non-null
    // result means all three succeeded.
    InputStream inputStream;
    try {
      // Decrypt the asset
      byte[] fileBytes = readAssetBytes(context, filepath);
      long start = System.currentTimeMillis();
      // Takes the padded array from readAssetBytes, not just the asset's own bytes.
      inputStream = MessageCipher.decryptToStream(fileBytes);
      Log.d("MetroClientActivity", "Decryption took " + (System.currentTimeMillis() - start) / 1000d + "s");
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("MetroClientActivity", "Unable to open wwwData " + e);
      return null;
    }

    ZipInputStream zipStream = new ZipInputStream(inputStream);
    ZipEntry ze;

    // getDir creates the directory if it is absent; both assets extract into it, so their entries
    // merge.
    File destination = context.getDir("www", MODE_PRIVATE);

    try {
      long start = System.currentTimeMillis();

      while ((ze = zipStream.getNextEntry()) != null) {
        // Directory entries are skipped because writeStreamToFile creates parent directories
        // itself.
        if (!ze.isDirectory()) {
          // ZipInputStream.read returns -1 at the end of the current entry, so only this entry's
          // bytes are copied.
          writeStreamToFile(zipStream, destination, ze.getName());
        }
        zipStream.closeEntry();
      }

      Log.d("MetroClientActivity", "Unzipping took " + (System.currentTimeMillis() - start) / 1000d + "s");
    } catch (FileNotFoundException e) {
      Log.e("MetroClientActivity", "Unable to extract www.zip " + e);
      return null;
    } catch (IOException e) {
      Log.e("MetroClientActivity", "Unable to extract www.zip " + e);
      return null;
    } finally {
      try {
        zipStream.close();
      } catch (IOException ignored) {
      }
    }

    // The scripts are written after the zip contents, so they win over any zip entries with the
    // same paths.
    InputStream cordovaStream = null;
    try {
      cordovaStream = context.getAssets().open("cordova-3.7.2.Android.js");
      writeStreamToFile(cordovaStream, destination, "libs/cordova.js");
      // Closed before the stream is reused so the first asset stream is not left open; the finally
      // block closes the second.
      cordovaStream.close();
      cordovaStream = context.getAssets().open("cordova_plugins.js");
      writeStreamToFile(cordovaStream, destination, "libs/cordova_plugins.js");
    } catch (IOException e) {
      Log.e("MetroClientActivity", "Unable to extract " + e);
      return null;
    } finally {
      try {
        cordovaStream.close();
      } catch (IOException ignored) {
      }
    }

    return destination;
  }

  /**
   * Creates missing parent directories, truncates any existing file, and copies until end of
   * input; closing the input is left to the caller.
   */
  private static void writeStreamToFile(InputStream inputStream, File parent, String filepath) throws IOException {
    File destFile = new File(parent, filepath);
    // For a name without a slash the parent is the destination directory itself, which already
    // exists.
    File destFileParent = destFile.getParentFile();
    if (!destFileParent.exists()) {
      Log.d("MetroClientActivity", "Creating dir " + destFileParent);
      destFileParent.mkdirs();
    }
    FileOutputStream out = new FileOutputStream(destFile);

    Log.d("MetroClientActivity", "Extracting file " + filepath);
    try {
      int n;
      while ((n = inputStream.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    } finally {
      // The output is closed even when a read or write throws.
      out.close();
    }
  }

  /**
   * Reads the whole asset into a zero-padded array. For a 100-byte asset: 100 % 16 is 4, so size
   * becomes 112, then 113. A 96-byte asset stays 96 and becomes 97.
   */
  private static byte[] readAssetBytes(Context context, String filepath) throws IOException {
    long start = System.currentTimeMillis();

    FileInputStream inputStream = null;
    try {
      AssetFileDescriptor afd = context.getAssets().openFd(filepath);
      inputStream = afd.createInputStream();

      // The long length is cast to int, so the asset must be under 2 GB.
      int size = (int)afd.getLength();
      // Round up to a whole number of 16-byte blocks
      // and always leave one spare byte in the padded input array
      if (size % 16 != 0) {
        size = ((size / 16) + 1) * 16;
      }

      size = size + 1;
      Log.d("MetroClientActivity", "File length " + afd.getLength() + ", rounded up to " + size);

      byte[] fileContents = new byte[size];
      DataInputStream dis = new DataInputStream(inputStream);
      // readFully fills exactly the asset's length and throws EOFException if the stream ends
      // early; the padding bytes stay zero.
      dis.readFully(fileContents, 0, (int)afd.getLength());

      Log.d("MetroClientActivity", "File read took " + (System.currentTimeMillis() - start) / 1000d + "s");
      return fileContents;
    } finally {
      try {
        // The catch-all also covers openFd throwing, when inputStream is still null.
        inputStream.close();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Returns true when no copy is stored or any of the 32 bytes differs, and false when they match
   * or an IOException occurs.
   */
  private static boolean needsResourceUnpack(Context context) {
    // Check that there is a ZIP_FILE_FIRST_32_BYTES file
    // If it doesn't exist then unpack resData.mp3 wholesale 
    InputStream lastResDataStream = null;
    FileInputStream resDataStream = null;
    try {
      // A null stream is taken to mean that no copy has been stored yet.
      lastResDataStream = Services.platform.openInputStream("ZIP_FILE_FIRST_32_BYTES");
      if (lastResDataStream == null) {
        Log.d("MetroClientActivity", "Existing resources believed to not exist, so unpacking resources zip");
        return true;
      }

      // ZIP_FILE_FIRST_32_BYTES exists
      // Check that the first 32 bytes of resData.mp3 on this build
      // is the same as those stored in ZIP_FILE_FIRST_32_BYTES
      // If they are then the data in this installataion is up to
      // date (would have been recreated when last started with
      // new code), so skip unpacking the resource zip

      byte[] lastResDataBytes = readFirst32Bytes(lastResDataStream);

      resDataStream = context.getAssets().openFd("resData.mp3").createInputStream();
      byte[] resDataBytes = readFirst32Bytes(resDataStream);

      // Stops at the first differing byte; for example a difference at index 5 logs position 5 and
      // returns true.
      for (int i = 0; i < 32; ++i) {
        if (resDataBytes[i] != lastResDataBytes[i]) {
          Log.d("MetroClientActivity", "Resources have been found to differ at position " + i + ", going to unpack resources zip");
          return true;
        }
      }

    } catch (IOException ex) {
      // An IOException is only printed and falls through to return false, so unpacking is skipped.
      ex.printStackTrace();
    } finally {
      if (resDataStream != null) {
        try {
          resDataStream.close();
        } catch (IOException ex) {
        }
      }
      if (lastResDataStream != null) {
        try {
          lastResDataStream.close();
        } catch (IOException ex) {
        }
      }
    }
    Log.d("MetroClientActivity", "Resources have been found to be the same, bypassing resource unpacking");
    return false;
  }

  /**
   * The array is filled by one read call; any bytes that call does not fill stay zero.
   */
  private static byte[] readFirst32Bytes(InputStream inStream) throws IOException {
    byte[] firstBlock = new byte[32];
    inStream.read(firstBlock);
    return firstBlock;
  }

  /**
   * With no web history, nothing happens, so the activity is never finished by this key.
   */
  @Override
  public void onBackPressed() {
    // Disable the back button from exiting the app
    if (appView.canGoBack()) {
      appView.goBack();
    }
  }

  /**
   * Starts InAppBrowserActivity with the five strings as extras under the keys shown.
   */
  public final void showInAppBrowser(String url, String title, String textColour,
          String bgColour, String navButtons) {
    Log.d("MetroClientActivity", "InAppBrowserShow");
    Intent intent = new Intent(getApplicationContext(), InAppBrowserActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("textColour", textColour);
    intent.putExtra("bgColour", bgColour);
    intent.putExtra("navButtons", navButtons);
    startActivity(intent);
  }
}
