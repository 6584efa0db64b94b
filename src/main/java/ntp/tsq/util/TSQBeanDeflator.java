package ntp.tsq.util;

import com.vallatro.bean.TSQBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses a TSQBean for publishing: its getBytes (KEY=value lines) in the zlib format, which
 * java.util.zip.InflaterInputStream reads back.
 */
public class TSQBeanDeflator {

	public static byte[] deflate(TSQBean bean) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
			zip.write(bean.getBytes());
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
