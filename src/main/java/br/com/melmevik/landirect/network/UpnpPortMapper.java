/*
 * Sends UPnP requests to the LAN gateway, here only to delete a TCP port mapping. The request goes
 * to the control URL and service type that a Result recorded when the mapping was opened. Errors
 * never reach the caller.
 */
package br.com.melmevik.landirect.network;

import br.com.melmevik.landirect.LanDirect;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * UPnP port mappings on the LAN gateway. A Result names the gateway's control URL and service
 * type of a mapping that was opened.
 */
public final class UpnpPortMapper {
    private static final int TIMEOUT_MILLIS = 3_000;

    private UpnpPortMapper() {
    }

    public record Result(boolean mapped, String controlUrl, String serviceType) {
        public boolean isMapped() {
            // A Result counts as mapped only when the flag is set and both strings are present,
            // because the delete request needs both. For example, mapped true with a null
            // controlUrl is treated as unmapped, and closeTcpPort returns without sending
            // anything.
            return mapped && controlUrl != null && serviceType != null;
        }
    }

    /**
     * Asks the gateway to delete the TCP mapping of the port. Best effort: a failure is only
     * logged.
     */
    public static void closeTcpPort(Result result, int port) {
        if (result == null || !result.isMapped()) {
            return;
        }
        // The SOAP DeletePortMapping action is placed in the namespace of the recorded service
        // type. It sends an empty remote host, and the port as the external port.
        String body = "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:DeletePortMapping xmlns:u=\"" + result.serviceType() + "\">"
                + "<NewRemoteHost></NewRemoteHost><NewExternalPort>" + port + "</NewExternalPort><NewProtocol>TCP</NewProtocol>"
                + "</u:DeletePortMapping></s:Body></s:Envelope>";
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(result.controlUrl()).toURL().openConnection();
            // The connect and the read are each limited to three seconds, so a gateway that never
            // answers cannot hold the caller indefinitely.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The SOAPAction header has to name both the service type and the action, joined by
            // '#' and wrapped in quotes.
            connection.setRequestProperty("SOAPAction", "\"" + result.serviceType() + "#DeletePortMapping\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange. Any status other than 200 is only
            // logged and is not treated as an error.
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != 200) {
                LanDirect.LOGGER.warn("UPnP gateway answered {} when closing TCP port {}", status, port);
            }
        } catch (Exception exception) {
            LanDirect.LOGGER.warn("Could not close UPnP TCP port {}", port, exception);
        }
    }
}
