/*
 * Test servlet that answers GET and POST with a fixed text naming the method and prints the same
 * text to standard output; request data is ignored.
 */
package org.mortbay.ijetty.testservlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MyTestServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		OutputStream os=resp.getOutputStream();
		// No content type is set; the text is plain ASCII, so the bytes are the same in any
		// default charset.
		os.write("this is do get".getBytes());
		os.flush();
		System.out.println("this is do get");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		OutputStream os=resp.getOutputStream();
		os.write("this is do post".getBytes());
		os.flush();
		System.out.println("this is do post");
	}

}
