package com.lannoren.launcherbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes wallpaper packages for tests: solid PNG images and a zip with oslw.xml at its root. */
final class TestPackages
{
	/** A w x h PNG filled with one ARGB colour. */
	static byte[] png(int w, int h, int argb) throws Exception
	{
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++)
		{
			// Each PNG scanline starts with filter byte 0 (none).
			raw.write(0);
			for (int x = 0; x < w; x++)
			{
				// PNG wants RGBA, so alpha moves last: 0xffff0000 becomes ff 00 00 ff.
				raw.write(argb >> 16 & 0xff); raw.write(argb >> 8 & 0xff); raw.write(argb & 0xff); raw.write(argb >>> 24);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		// One deflate call must hold the whole stream. A solid colour compresses well below raw
		// size, and the 64 spare bytes cover the stream overhead.
		byte[] buf = new byte[raw.size() + 64];
		int n = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		// Bit depth 8, colour type 6 (RGBA), then default compression, default filter and no
		// interlace.
		hd.writeInt(w); hd.writeInt(h); hd.write(new byte[] {8, 6, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception
	{
		DataOutputStream o = new DataOutputStream(out);
		// A chunk is length, type, data, then a CRC over type and data, written as its low 32
		// bits.
		o.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		o.write(t); o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t); crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	/** Writes a zip holding oslw.xml and, for each name/colour pair, a 20x20 PNG of that colour. */
	static void zip(File dest, String xml, Object... nameAndColour) throws Exception
	{
		dest.getParentFile().mkdirs();
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(dest));
		z.putNextEntry(new ZipEntry("oslw.xml"));
		z.write(xml.getBytes("UTF-8"));
		// A trailing name without a colour is ignored.
		for (int i = 0; i + 1 < nameAndColour.length; i += 2)
		{
			z.putNextEntry(new ZipEntry((String) nameAndColour[i]));
			z.write(png(20, 20, (Integer) nameAndColour[i + 1]));
		}
		z.close();
	}

	/**
	 * Lays out platform mode under external storage as the app finds it (call WallpaperEngine.init
	 * first): the folders, the package archive lwp/<id>, its entry in oslw.list and, when current,
	 * oslw.default.
	 */
	static void install(String id, boolean current, String xml, Object... nameAndColour) throws Exception
	{
		for (String dir : new String[] {WallpaperEngine.lwpDir, WallpaperEngine.tmpDir, WallpaperEngine.modDir, WallpaperEngine.cacheDir})
			new File(dir).mkdirs();
		// The archive is named by the bare id, with no extension.
		zip(new File(WallpaperEngine.lwpDir, id), xml, nameAndColour);
		AppUtils.markInstalled(id);
		if (current)
			AppUtils.writeFile(WallpaperEngine.defaultFile, id);
	}
}
