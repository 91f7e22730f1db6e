/*
 * A single HttpServer context on "/" sends each request to atende, which passes image paths to
 * imagem and matches the rest against the service paths; an exception while building an answer
 * gives 500 with no body, and envia turns a null answer into 404. Sales and items that
 * recebevendas accepts are added to the public synchronized lists, so code that creates and starts
 * the server in the same JVM can read them afterwards.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company's web server, which can't be had here. It answers the app's four
 * services on 127.0.0.1:
 * - licence and device activation: it is the licence server, so it always refuses;
 * - catalogue: groups, products and the company's name, built from stubs/server/catalogo.tsv;
 * - sales upload: keeps the posted sales and items, prints a line for each, and accepts each one
 *   it could read (retorno "0"), refusing the rest (retorno "1").
 * - images: a product's picture (/prevenda/android/imagens/<idempresa>-<idproduto>.jpg) is
 *   stubs/server/imagens/<idproduto>.jpg, and the company's logo (/prevenda/logo/<any>.jpg) is
 *   imagens/logo.jpg; both are plain one-colour placeholders, and a missing file answers 404.
 * Anything else answers 404. Run: java stubs/server/servidor/ServidorWeb.java PORT
 */
public class ServidorWeb {

    static final String[] GRUPO = {"id", "nome", "subgrupo"};
    static final String[] PRODUTO = {"id", "idgrupo", "descricao", "ativo", "qtde", "preco_v", "preco_v2",
            "datainicial", "abertura", "classificacao", "local", "text1", "text2", "text3", "text4"};
    static final Pattern CAMPO = Pattern.compile("(vendas|itens)\\[(\\d+)\\]\\[(\\w+)\\]");

    public final List<Map<String, String>> vendas = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> itens = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Path catalogo;

    public ServidorWeb(int porta, Path catalogo) throws IOException {
        this.catalogo = catalogo;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::atende);
    }

    public static void main(String[] args) throws IOException {
        Path catalogo = Paths.get(args.length > 1 ? args[1] : "stubs/server/catalogo.tsv");
        ServidorWeb servidor = new ServidorWeb(Integer.parseInt(args[0]), catalogo);
        servidor.start();
        System.out.println("Servidor stand-in em 127.0.0.1:" + servidor.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void atende(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        if (caminho.startsWith("/prevenda/android/imagens/") || caminho.startsWith("/prevenda/logo/")) {
            imagem(troca, caminho);
            return;
        }
        String resposta;
        try {
            switch (caminho) {
                case "/prevenda/android/verificaliberacao.php":
                case "/prevenda/android/verificasenha.php":
                    resposta = "{\"consulta\":[{\"retorno\":\"1\"}]}";
                    break;
                case "/prevenda/android/consultagrupos.php":
                    resposta = consultagrupos();
                    break;
                case "/prevenda/android/enviamcomanda.php":
                    resposta = recebevendas(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    break;
                default:
                    resposta = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            troca.sendResponseHeaders(500, -1);
            troca.close();
            return;
        }
        envia(troca, "application/json; charset=utf-8", resposta == null ? null : resposta.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body with its type, or 404 when there is none. */
    private static void envia(HttpExchange troca, String tipo, byte[] corpo) throws IOException {
        if (corpo == null) {
            troca.sendResponseHeaders(404, -1);
            troca.close();
            return;
        }
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }

    private void imagem(HttpExchange troca, String caminho) throws IOException {
        String nome = caminho.startsWith("/prevenda/logo/") ? "logo.jpg"
                : caminho.substring(caminho.lastIndexOf('-') + 1);
        Path arquivo = catalogo.resolveSibling("imagens").resolve(nome);
        boolean existe = nome.endsWith(".jpg") && !nome.contains("/") && Files.isRegularFile(arquivo);
        envia(troca, "image/jpeg", existe ? Files.readAllBytes(arquivo) : null);
    }

    private String consultagrupos() throws IOException {
        List<String> grupos = new ArrayList<>(), produtos = new ArrayList<>(), empresa = new ArrayList<>();
        for (String linha : Files.readAllLines(catalogo, StandardCharsets.UTF_8)) {
            if (linha.isEmpty() || linha.startsWith("#")) continue;
            String[] c = linha.split("\t", -1);
            if (c[0].equals("grupo")) grupos.add(objeto(GRUPO, c));
            else if (c[0].equals("produto")) produtos.add(objeto(PRODUTO, c));
            else if (c[0].equals("empresa")) empresa.add(objeto(new String[]{"empresa"}, c));
        }
        return "{\"consulta\":" + grupos + ",\"consulta2\":" + produtos + ",\"empresa\":" + empresa + "}";
    }

    private static String objeto(String[] nomes, String[] valores) {
        StringBuilder json = new StringBuilder("{\"retorno\":\"0\"");
        for (int i = 0; i < nomes.length; i++) {
            json.append(",").append(texto(nomes[i])).append(":").append(texto(valores[i + 1]));
        }
        return json.append("}").toString();
    }

    private static String texto(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') json.append('\\').append(ch);
            else if (ch < 0x20) json.append(String.format("\\u%04x", (int) ch));
            else json.append(ch);
        }
        return json.append('"').toString();
    }

    private String recebevendas(String form) {
        Map<String, Map<Integer, Map<String, String>>> recebido = new TreeMap<>();
        for (String par : form.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) continue;
            Matcher m = CAMPO.matcher(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8));
            if (!m.matches()) continue;
            recebido.computeIfAbsent(m.group(1), k -> new TreeMap<>())
                    .computeIfAbsent(Integer.parseInt(m.group(2)), k -> new LinkedHashMap<>())
                    .put(m.group(3), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
        }
        List<String> aceitas = new ArrayList<>(), retornoVendas = new ArrayList<>(), retornoItens = new ArrayList<>();
        for (Map<String, String> venda : recebido.getOrDefault("vendas", Map.of()).values()) {
            boolean ok = numero(venda.get("id")) && numero(venda.get("valortotal")) && venda.get("chave") != null;
            if (ok) {
                vendas.add(venda);
                aceitas.add(venda.get("id"));
            }
            System.out.println("venda " + venda.get("id") + (ok ? " recebida: " + venda : " recusada"));
            retornoVendas.add(retorno(ok, venda.get("id")));
        }
        for (Map<String, String> item : recebido.getOrDefault("itens", Map.of()).values()) {
            boolean ok = numero(item.get("id2")) && aceitas.contains(item.get("idmcomanda"))
                    && numero(item.get("qtde")) && numero(item.get("valor"));
            if (ok) itens.add(item);
            System.out.println("item " + item.get("id2") + (ok ? " recebido: " + item : " recusado"));
            retornoItens.add(retorno(ok, item.get("id2")));
        }
        return "{\"vendas\":" + retornoVendas + ",\"itens\":" + retornoItens + "}";
    }

    private static String retorno(boolean ok, String id) {
        return "{\"retorno\":\"" + (ok ? "0" : "1") + "\",\"id\":" + texto(String.valueOf(id)) + "}";
    }

    private static boolean numero(String valor) {
        try {
            Double.parseDouble(valor);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
