// Stand-in for the game's servers, which can't be had here: loopback TCP listener for the framing.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Accepts connections on a loopback port and runs one daemon thread per connection, at most
 * MAX_CONNECTIONS at a time (further ones are closed at once). Every packet read is handed to the
 * handler; answers go back on the same connection.
 */
public final class PacketServer {

	public static final int MAX_CONNECTIONS = 32;

	/** Handles the packets of one listener. */
	public interface Handler {
		/** One packet arrived on the session; answer through session.send. */
		void onPacket(Session session, Packet packet) throws IOException;

		/** The session ended (peer closed, error or server stop). */
		default void onClose(Session session) {
		}
	}

	/** One client connection. */
	public static final class Session {
		private final Socket socket;
		private final OutputStream out;
		private final String name;
		/** Handler-owned state of this connection (e.g. the player who joined on it). */
		public volatile Object attachment;

		Session(Socket socket, String name) throws IOException {
			this.socket = socket;
			this.out = new BufferedOutputStream(socket.getOutputStream());
			this.name = name;
		}

		public void send(Packet p) throws IOException {
			p.write(out);
		}

		public boolean isOpen() {
			return !socket.isClosed();
		}

		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final String label;
	private final Handler handler;
	private final Semaphore slots = new Semaphore(MAX_CONNECTIONS);
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private volatile boolean running;
	private int sessionCounter;

	public PacketServer(String label, Handler handler) {
		this.label = label;
		this.handler = handler;
	}

	/** Binds to 127.0.0.1:port (0 picks a free port) and starts accepting. */
	public synchronized void start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		running = true;
		acceptThread = new Thread(this::acceptLoop, "standin-" + label + "-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
		Log.info(label + " listening on 127.0.0.1:" + getPort());
	}

	public int getPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	public Set<Session> sessions() {
		return sessions;
	}

	public synchronized void stop() {
		running = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		}
		for (Session s : sessions)
			s.close();
		if (acceptThread != null) {
			try {
				acceptThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void acceptLoop() {
		while (running) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (running)
					Log.info(label + " accept failed: " + e.getMessage());
				break;
			}
			if (!slots.tryAcquire()) {
				Log.info(label + " refused a connection: " + MAX_CONNECTIONS + " already open");
				try {
					socket.close();
				} catch (IOException e) {
				}
				continue;
			}
			String name;
			synchronized (this) {
				name = label + "#" + (++sessionCounter);
			}
			Thread t = new Thread(() -> serve(socket, name), "standin-" + name);
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket socket, String name) {
		Session session = null;
		try {
			socket.setTcpNoDelay(true);
			session = new Session(socket, name);
			sessions.add(session);
			Log.info(name + " connected from " + socket.getRemoteSocketAddress());
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (running) {
				Packet p = Packet.read(in);
				if (p == null)
					break;
				try {
					handler.onPacket(session, p);
				} catch (RuntimeException e) {
					Log.info(name + " cmd " + p.cmd + " handler failed: " + e);
					e.printStackTrace();
				}
			}
		} catch (SocketException e) {
			// closed by peer or by stop()
		} catch (IOException e) {
			Log.info(name + " " + e.getMessage());
		} finally {
			if (session != null) {
				sessions.remove(session);
				try {
					handler.onClose(session);
				} catch (RuntimeException e) {
					Log.info(name + " close handler failed: " + e);
				}
				session.close();
			} else {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			slots.release();
			Log.info(name + " closed");
		}
	}
}
