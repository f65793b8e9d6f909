// Stand-in for MuPDF's viewer activity: opens the PDF file the Intent's data names and shows its name and
// page count (pages counted from the file's /Type /Page objects; no rendering).
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView testo = new TextView(this);
		int pagine = 0;
		File file = new File(getIntent().getData().getPath());
		try {
			byte[] dati = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(dati);
			in.close();
			Matcher pagina = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(new String(dati, "ISO-8859-1"));
			while (pagina.find())
				pagine++;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitle(file.getName());
		testo.setText(pagine > 0 ? file.getName() + "\n1 / " + pagine : "Cannot open document");
		setContentView(testo);
	}
}
