// Stand-in for the timetable site that the app reads (http://horarios.renfe.com/cer/): a loopback
// HTTP server that works out the station page (hjcer300.jsp) and the timetable (hjcer310.jsp) of
// a núcleo from timetables.txt beside it. The app reaches it unchanged through the JVM's proxy
// setting, which start() points at it.
package timetables;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimetableServer {

	static class Linea {
		String nombre;
		int primera, ultima, cada;
		List<String> paradas = new ArrayList<String>();
		List<Integer> minutos = new ArrayList<Integer>();
	}

	static class Nucleo {
		Map<String, String> estaciones = new LinkedHashMap<String, String>();
		List<Linea> lineas = new ArrayList<Linea>();
	}

	private final Map<String, Nucleo> nucleos = new HashMap<String, Nucleo>();
	private final HttpServer server;

	private TimetableServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				TimetableServer.class.getResourceAsStream("timetables.txt"), StandardCharsets.UTF_8));
		Nucleo nucleo = null;
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.trim().split(" ");
			if (f[0].equals("nucleo")) {
				nucleo = new Nucleo();
				nucleos.put(f[1], nucleo);
			} else if (f[0].equals("estacion")) {
				nucleo.estaciones.put(f[1], line.trim().substring(f[0].length() + f[1].length() + 2));
			} else if (f[0].equals("linea")) {
				Linea linea = new Linea();
				linea.nombre = f[1];
				linea.primera = minutos(f[2]);
				linea.ultima = minutos(f[3]);
				linea.cada = Integer.parseInt(f[4]);
				for (int i = 5; i < f.length; i++) {
					String[] parada = f[i].split("\\+");
					linea.paradas.add(parada[0]);
					linea.minutos.add(Integer.parseInt(parada[1]));
				}
				nucleo.lineas.add(linea);
			}
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cer/", this::handle);
		server.start();
	}

	/** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
	public static TimetableServer start() throws IOException {
		TimetableServer timetables = new TimetableServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(timetables.server.getAddress().getPort()));
		return timetables;
	}

	/** Stops the server; the proxy setting stays, so the app then finds no server there. */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq).toLowerCase(), pair.substring(eq + 1));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String body;
		if (path.equals("/cer/hjcer300.jsp")) {
			body = estaciones(nucleos.get(query.get("nucleo")));
		} else if (path.equals("/cer/hjcer310.jsp")) {
			body = horario(nucleos.get(query.get("nucleo")), query.get("o"), query.get("d"),
					Integer.parseInt(query.get("ho")) * 60, Integer.parseInt(query.get("hd")) * 60);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The origin and the destination select, each with an option per station of the núcleo. */
	private static String estaciones(Nucleo nucleo) {
		StringBuilder options = new StringBuilder();
		if (nucleo != null) {
			for (Map.Entry<String, String> estacion : nucleo.estaciones.entrySet()) {
				options.append("<option value='").append(estacion.getKey()).append("'>")
						.append(estacion.getValue()).append("</option>\n");
			}
		}
		return "<html><body><form>\n<select name='o'>\n" + options + "</select>\n<select name='d'>\n" + options
				+ "</select>\n</form></body></html>";
	}

	/**
	 * A header row, then a row per train of any line, either way, that stops at o and later at d
	 * and leaves o from minute desde to before minute hasta of the day, in order of departure.
	 */
	private static String horario(Nucleo nucleo, String o, String d, int desde, int hasta) {
		List<int[]> trenes = new ArrayList<int[]>();
		List<String> nombres = new ArrayList<String>();
		for (Linea linea : nucleo == null ? new ArrayList<Linea>() : nucleo.lineas) {
			int total = linea.minutos.get(linea.minutos.size() - 1);
			int io = linea.paradas.indexOf(o);
			int id = linea.paradas.indexOf(d);
			if (io < 0 || id < 0 || io == id) {
				continue;
			}
			// Going the other way, a stop's minutes count from the last stop.
			int salida = io < id ? linea.minutos.get(io) : total - linea.minutos.get(io);
			int llegada = io < id ? linea.minutos.get(id) : total - linea.minutos.get(id);
			for (int t = linea.primera; t <= linea.ultima; t += linea.cada) {
				if (t + salida >= desde && t + salida < hasta) {
					trenes.add(new int[] { t + salida, t + llegada, nombres.size() });
				}
			}
			nombres.add(linea.nombre);
		}
		Collections.sort(trenes, (a, b) -> a[0] - b[0]);
		StringBuilder html = new StringBuilder("<html><body><table>\n<tr><td class='cabe'>L&iacute;nea</td>"
				+ "<td class='cabe'>Hora Salida</td><td class='cabe'>Hora Llegada</td></tr>\n");
		for (int[] tren : trenes) {
			html.append("<tr><td>").append(nombres.get(tren[2])).append("</td><td>").append(hora(tren[0]))
					.append("</td><td>").append(hora(tren[1])).append("</td></tr>\n");
		}
		return html.append("</table></body></html>").toString();
	}

	private static int minutos(String hora) {
		String[] hm = hora.split("\\.");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	private static String hora(int minutos) {
		return String.format("%02d.%02d", minutos / 60, minutos % 60);
	}
}
