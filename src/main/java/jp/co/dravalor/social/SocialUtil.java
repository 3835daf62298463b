package jp.co.dravalor.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Social Media Utility.
 */
final public class SocialUtil {
	/** SocialUtil singleton instance.  */
    private static SocialUtil sharedInstance = new SocialUtil();
    
    /** @return SocialUtil.  */
    static public SocialUtil getInstance() {
        return sharedInstance;
    }
    
    /** Constructor.  */
    private SocialUtil() {
    }
    /**
     * 指定パッケージがインストールされているか
     * 
     * @param activity 起動Activity.
     * @param packagename 対象のパッケージ名.
     * @return TRUE:インストール
     */
    public boolean isPackageInstall(Activity activity, String packagename) {
    	boolean ret = false;
    	try {
    		// Only whether the lookup succeeds matters. NameNotFoundException leaves ret false.
    		activity.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
        	ret = true;
        }catch(PackageManager.NameNotFoundException e) {
        }
        return ret;
    }
    /**
     * パッケージ名でマーケットAPPを起動する
     * 
     * @param activity 起動Activity.
     * @param packagename 対象のパッケージ名.
     */
    public void launchMarketWithPackage(Activity activity, String packagename) {
        // Opens the store page for the package through the market scheme. A blank package name
        // still forms a URI.
        Uri uri = Uri.parse("market://details?id=" + packagename);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
