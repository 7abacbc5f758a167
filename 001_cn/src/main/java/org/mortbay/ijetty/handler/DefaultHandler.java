/*
 * Fallback handler that redirects any request reaching it to /mm, whatever the method or path.
 */
package org.mortbay.ijetty.handler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

public class DefaultHandler extends org.eclipse.jetty.server.handler.DefaultHandler{
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		// Skips requests another handler already claimed or whose response is already committed,
		// since sendRedirect on a committed response throws IllegalStateException.
		if (response.isCommitted() || baseRequest.isHandled())
            return;
        baseRequest.setHandled(true);
        
        // Both branches send the same redirect, so a GET of the root and any other request both
        // end up at /mm.
        if (request.getMethod().equals("GET") && request.getRequestURI().equals("/"))
        {
            response.sendRedirect("/mm");
        }
        else 
        {
        	//无效命令，也跳转到固定地址
            response.sendRedirect("/mm");
        }
    }
		
}
