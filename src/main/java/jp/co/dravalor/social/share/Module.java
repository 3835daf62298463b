package jp.co.dravalor.social.share;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared helpers of the social media wrappers.
 */
public class Module {
	/** File name of the copy when none is given. */
	private static final String DEFAULT_NAME = "share.png";

	/**
	 * 画像を他のアプリが読める場所へコピーする.
	 * 
	 * @param path 元の画像ファイルのパス.
	 * @param dir コピー先のディレクトリ.
	 * @param name コピーのファイル名. 空なら既定の名前.
	 * @return コピーのUri. 読めない場合はnull.
	 */
	public static Uri imageToUrl(String path, File dir, String name) {
		if (dir == null) {
			return null;
		}
		File copy = new File(dir, name.isEmpty() ? DEFAULT_NAME : name);
		dir.mkdirs();
		try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return Uri.fromFile(copy);
	}
}
