package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.dalrelin.jxt.protocol.Message;

/**
 * STAND-IN for the terminal's server, which these machines lack. It is not part of the program.
 *
 * It listens on a port of this machine (loopback), reads the terminal's framed queries (the
 * protocol/ Message: a 100-byte header, or the 52-byte old one, then UTF-8 XML and a zero byte),
 * prints each query as XML to stdout and answers from files that whoever runs it writes in the
 * answers folder:
 * - a query <term><query ...><NAME .../></query></term> from NAME.xml (window.xml, init_main.xml,
 *   logout.xml, a widget's query name such as login.xml);
 * - a local-file request <interface><update id="X"/></interface> from interface-X.xml (likewise
 *   data-X.xml, type-X.xml, binary-X.xml).
 * A file holds the whole answer document, e.g. <term><answer handle="5">...</answer></term>,
 * in UTF-8. No file, no answer. It invents no screens.
 *
 * Run: java standin.StandInServer port answersDir [oldHeader]
 */
public class StandInServer
{
	ServerSocket serverSocket;
	File answersDir;
	boolean oldHeader;
	List<String> queries = new ArrayList<String>();
	List<Socket> clients = new ArrayList<Socket>();
	long msgID = 0;

	public StandInServer(int port, File answersDir, boolean oldHeader) throws IOException
	{
		this.answersDir = answersDir;
		this.oldHeader = oldHeader;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/** Accepts terminals in a daemon thread, each served by a thread of its own. */
	public void start()
	{
		Thread accept = new Thread("stand-in accept")
		{
			public void run()
			{
				while (true)
				{
					final Socket socket;
					try
					{
						socket = serverSocket.accept();
					}
					catch (IOException e)
					{
						return;
					}
					synchronized (clients)
					{
						clients.add(socket);
					}
					Thread serve = new Thread("stand-in client")
					{
						public void run()
						{
							serve(socket);
						}
					};
					serve.setDaemon(true);
					serve.start();
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** The XML text of every query received so far, in order. */
	public List<String> getQueries()
	{
		synchronized (queries)
		{
			return new ArrayList<String>(queries);
		}
	}

	public void close()
	{
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
		synchronized (clients)
		{
			for (Socket socket : clients)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	void serve(Socket socket)
	{
		try
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true)
			{
				// The client's trailing zero byte arrives as a space.
				String query = new Message(in, oldHeader).getText().trim();
				synchronized (queries)
				{
					queries.add(query);
				}
				System.out.println(query);
				String answer = answer(query);
				if (answer != null)
				{
					byte[] frame;
					synchronized (this)
					{
						// Header, UTF-8 body and the zero byte that the client overwrites.
						frame = new Message(answer, null, msgID++, null, null, oldHeader).get();
					}
					// One write per frame.
					out.write(frame);
					out.flush();
				}
			}
		}
		catch (IOException e)
		{
			// the terminal went away
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The answer file's text for this query, or null. */
	String answer(String query)
	{
		String name;
		try
		{
			Element term = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Element element = firstElement(firstElement(term));
			name = element.getTagName();
			Element update = firstElement(element);
			if (update != null && update.getTagName().equals("update")
				&& (name.equals("interface") || name.equals("data") || name.equals("type") || name.equals("binary")))
				name = name + "-" + update.getAttribute("id");
		}
		catch (Exception e)
		{
			System.out.println("stand-in: not a query: " + e);
			return null;
		}
		File file = new File(answersDir, name + ".xml");
		// Names from the query stay inside the answers folder.
		if (!file.getName().equals(name + ".xml") || !file.isFile())
		{
			System.out.println("stand-in: no " + file + ", no answer");
			return null;
		}
		try
		{
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			System.out.println("stand-in: " + e);
			return null;
		}
	}

	static Element firstElement(Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: java standin.StandInServer port answersDir [oldHeader]");
			System.exit(2);
		}
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]),
			args.length > 2 && Boolean.parseBoolean(args[2]));
		server.start();
		System.out.println("stand-in server on port " + server.getPort() + ", answers from "
			+ new File(args[1]).getAbsolutePath());
		Thread.sleep(Long.MAX_VALUE);
	}
}
