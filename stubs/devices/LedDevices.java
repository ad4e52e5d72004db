// Stand-in for the two devices whose LEDs DoorPanel drives, which these machines don't have: the
// Neat LED API (HTTP on 127.0.0.1:8081) and a Philips display's SICP port (TCP on 127.0.0.1:5000).
// It does the devices' part: reads each request, checks it, prints what the LEDs would show, keeps
// that line in `received` for tests, and answers as the device would.
// Start it beside the app with: java -cp target/classes devices.LedDevices
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class LedDevices implements Closeable {
    private static final List<String> LED_STATES = List.of("available", "busy", "custom", "offline");
    private static final int SICP_LED_STRIP = 0xF3;
    private static final int SICP_ACK = 0x06;
    private static final int SICP_NACK = 0x15;

    /** One line for each request, in the order they arrived. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer ledApi;
    private final ServerSocket sicpPort;

    public LedDevices() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ledApi = HttpServer.create(new InetSocketAddress(loopback, 8081), 0);
        ledApi.createContext("/", this::handleLedRequest);
        ledApi.start();
        sicpPort = new ServerSocket(5000, 50, loopback);
        Thread sicp = new Thread(this::serveSicp, "sicp");
        sicp.setDaemon(true);
        sicp.start();
    }

    public static void main(String[] args) throws IOException {
        new LedDevices();
        System.out.println("LED API on 127.0.0.1:8081, SICP on 127.0.0.1:5000");
    }

    private void handleLedRequest(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String state = query.get("state");
        String brightness = query.get("brightness");
        boolean valid = method.equals("PUT") && path.equals("/api/v1/leds") && LED_STATES.contains(state)
                && brightness != null && brightness.matches("\\d{1,3}") && Integer.parseInt(brightness) <= 100;
        exchange.getRequestBody().readAllBytes();
        int code = valid ? 200 : (path.equals("/api/v1/leds") ? 400 : 404);
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
        record(method + " " + path + " state=" + state + " brightness=" + brightness + " -> " + code);
    }

    /** A frame is [size, control, group, command, data..., checksum]: size counts every byte. */
    private void serveSicp() {
        while (!sicpPort.isClosed()) {
            try (Socket socket = sicpPort.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int size = in.read();
                if (size < 5) {
                    record("SICP frame too short: size " + size);
                    continue;
                }
                byte[] frame = new byte[size];
                frame[0] = (byte) size;
                in.readFully(frame, 1, size - 1);
                boolean valid = xor(frame, size - 1) == frame[size - 1];
                String shown = "";
                if (valid && (frame[3] & 0xFF) == SICP_LED_STRIP && size == 9) {
                    shown = frame[4] == 0 ? " power=off"
                            : String.format(" power=on rgb=%02X%02X%02X", frame[5], frame[6], frame[7]);
                }
                byte[] ack = {6, frame[1], frame[2], 0, (byte) (valid ? SICP_ACK : SICP_NACK), 0};
                ack[5] = xor(ack, 5);
                OutputStream out = socket.getOutputStream();
                out.write(ack);
                out.flush();
                record("SICP " + hex(frame) + (valid ? shown + " -> ACK" : " bad checksum -> NACK"));
            } catch (IOException e) {
                if (!sicpPort.isClosed()) record("SICP error: " + e);
            }
        }
    }

    private static byte xor(byte[] bytes, int count) {
        byte sum = 0;
        for (int i = 0; i < count; i++) sum ^= bytes[i];
        return sum;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private void record(String line) {
        System.out.println("[devices] " + line);
        received.add(line);
    }

    @Override
    public void close() throws IOException {
        ledApi.stop(0);
        sicpPort.close();
    }
}
