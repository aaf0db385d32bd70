/*
 * Sends a dataset to an HTTP server at the configured host and port, and fetches one from it,
 * using GCT format for the data. toGenee streams the dataset as a multipart upload, and fromGenee
 * downloads the data and parses it. Each call builds its own HTTP client and shuts its connection
 * manager down afterwards, so no connection is kept between calls.
 */
package org.tornenex.genee.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.tornenex.genee.io.matrix.gct.GctDatasetWriter13;
import org.tornenex.genee.io.matrix.gct.GctReader;
import org.tornenex.genee.io.util.StringConverter;
import org.tornenex.genee.matrix.Dataset;

public class GeneeClient {

	static {
		// Routes Apache Commons Logging, which the HTTP client uses, to java.util.logging.
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.Jdk14Logger");
	}
	private String server;
	private int port;
	/**
	 * Sent as the fileType part and query parameter, and also used as the content type of the file
	 * part.
	 */
	private String format = "gct";

	public GeneeClient() {
		// Defaults to port 9998 on the local machine.
		this("localhost", 9998);
	}

	public GeneeClient(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public void toGenee(Dataset dataset) throws IOException {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost("http://" + server + ":" + port + "/api/to");

			// Final copy so the anonymous body class can read the dataset.
			final Dataset _dataset = dataset;
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("fileData", new AbstractContentBody(format) {
				public String getFilename() {
					return "fileData";
				}

				// The dataset is written into the request stream as the body is sent, not built in
				// memory first.
				public void writeTo(OutputStream os) throws IOException {
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(os));
					// Uses at most 2 fraction digits, so 1.23456 becomes "1.23". No grouping and a US
					// locale, so 1234.5 stays "1234.5", which GctReader parses.
					final NumberFormat nf = NumberFormat.getInstance(Locale.US);
					nf.setMaximumFractionDigits(2);
					nf.setGroupingUsed(false);
					GctDatasetWriter13 writer = new GctDatasetWriter13(new StringConverter() {
						public String toString(Object value) {
							if (value instanceof Float) {
								return nf.format(((Float) value).floatValue());
							} else {
								return String.valueOf(value);
							}
						}

						public String format(float value) {
							return nf.format(value);
						}
					});
					writer.write(_dataset, pw);
					pw.flush();
				}

				public String getCharset() {
					return null;
				}

				public long getContentLength() {
					// Minus one marks the length as unknown, because the body is produced while it
					// is written.
					return -1;
				}

				public String getTransferEncoding() {
					return "binary";
				}
			});
			reqEntity.addPart("fileType", new StringBody(format));
			reqEntity.addPart("fileName", new StringBody(dataset.getName()));
			post.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(post);
			HttpEntity resEntity = response.getEntity();
			// Reads the response body to its end so the connection is released; the content itself
			// is not used.
			EntityUtils.consume(resEntity);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

	}

	public Dataset fromGenee() throws IOException {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet("http://" + server + ":" + port + "/api/from?fileType=" + format);
			HttpResponse response = httpclient.execute(get);
			HttpEntity resEntity = response.getEntity();
			// The server may name the dataset in a filename header; without that header, the name
			// GENE-E is used.
			Header name = response.getFirstHeader("filename");
			InputStream is = resEntity.getContent();
			GctReader reader = new GctReader();
			Dataset dataset = reader.read(name != null ? name.getValue() : "GENE-E", is);
			is.close();
			return dataset;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

	}
}
