package com.ys.acs.web.servlet;

import com.ys.acs.Application;
import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.cwmp.CwmpMessage;
import com.ys.acs.tr069.rpc.Inform;
import com.ys.acs.tr069.rpc.InformResponse;
import com.ys.acs.tr069.rpc.MApply;
import com.ys.acs.tr069.rpc.TransferComplete;
import com.ys.acs.web.service.TR069Service;
import com.ys.acs.web.service.TransferService;
import com.ys.util.ThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The URL CPEs post CWMP to. A CWMP session is kept in the HTTP session: its Inform starts a
 * TR069Service, whose RPCs go out in the answers to the CPE's following posts.
 */
@WebServlet("/acs")
public class CwmpServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(CwmpServlet.class);

    private static final String SESSION_SERVICE = "tr069Service";

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        HttpSession session = req.getSession();
        CwmpMessage in;
        try {
            in = readMessage(req.getInputStream());
        } catch (IOException e) {
            LOG.error("bad CWMP request: {}", e.getMessage());
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        }

        if (in instanceof Inform) {
            TR069Service service = new TR069Service((Inform) in);
            session.setAttribute(SESSION_SERVICE, service);
            ThreadFactory.getThreadInstance().execute(service);
            write(resp, new InformResponse(), in);
            return;
        }
        if (in instanceof TransferComplete) {
            write(resp, TransferService.handleTransComplete((TransferComplete) in), in);
            return;
        }
        if (in instanceof MApply) {
            write(resp, TransferService.handleMApply((MApply) in), in);
            return;
        }

        // an empty post or the CPE's answer to the last RPC: hand it over and send the next RPC
        TR069Service service = (TR069Service) session.getAttribute(SESSION_SERVICE);
        Message next = null;
        if (service != null) {
            service.sendResponse(in);
            next = service.receiveRequest(Application.WAIT_TIMEOUT);
        }
        if (next instanceof CwmpMessage) {
            write(resp, (CwmpMessage) next, null);
        } else {
            resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
            session.invalidate();
        }
    }

    // the posted envelope, or null for an empty post
    private static CwmpMessage readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        if (body.toString("UTF-8").trim().isEmpty()) {
            return null;
        }
        return CwmpMessage.parse(new ByteArrayInputStream(body.toByteArray()));
    }

    // writes msg; an answer to a CPE's request takes that request's cwmp:ID
    private static void write(HttpServletResponse resp, CwmpMessage msg, CwmpMessage request) throws IOException {
        if (request != null) {
            msg.setId(request.getId());
        }
        resp.setContentType("text/xml; charset=utf-8");
        resp.getOutputStream().write(msg.toEnvelope().getBytes("UTF-8"));
    }
}
