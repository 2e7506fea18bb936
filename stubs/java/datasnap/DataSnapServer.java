/*
 * Serves an in-memory JSON state over loopback HTTP. iniciar parses the data file and starts an
 * accept loop on a daemon pool, and atender parses each request by hand. responder splits and
 * percent-decodes the path, then either serves the APK file or, holding the lock on dados,
 * dispatches on the fourth segment and wraps the handler's answer as result[0]. Handlers move each
 * romaneio through statuses L, S, P, C and F. A Falha thrown by a handler becomes that method's
 * own error shape. Nothing is written back to the data file.
 */
package datasnap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the Delphi DataSnap REST server (TSeparacaoMethods) of the Separação Romaneio app.
 * It is not the real server: it answers the 18 methods the app calls (see shared/datasnap-contract.md)
 * plus the APK download that VerificaNovaVersao hands out.
 *
 * <p>State lives in memory as the Gson tree of the data file (stubs/datasnap-dados.json), loaded at
 * start; every answer is computed from that state and the request, and the calls change it.
 * URL: {@code http://127.0.0.1:<porta>/datasnap/rest/TSeparacaoMethods/<Metodo>/<p1>/<p2>...};
 * GET and POST are routed alike on the method name; answers are always HTTP 200 with {"result":[X]}.
 *
 * <p>It speaks HTTP/1.1 over a plain ServerSocket (one request per connection) because the app puts
 * raw JSON ({@code " { } [ ]}) in the StatusRomaneiosList path, which com.sun.net.httpserver rejects.
 *
 * <p>Run on its own: {@code java -cp <classes>:gson-2.10.1.jar datasnap.DataSnapServer stubs/datasnap-dados.json 8080}
 */
public final class DataSnapServer {

    private static final List<String> PREFIXO = List.of("datasnap", "rest", "tseparacaomethods");
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final List<String> TIPOS_OCORRENCIA =
            List.of("NAO_PEGOU_PRODUTO", "PEGOU_PRODUTO_ERRADO", "PEGOU_QUANTIDADE_ERRADA");
    /** Item statuses the conferente may send (enum names; NAO_RESOLVIDO blocks the order). */
    private static final Set<String> RESOLVIDOS = Set.of("RESOLVIDO", "FALTA", "NAO_LOCALIZADO");

    private final JsonObject dados;
    private final Path pasta;
    private final ServerSocket socket;
    private final ExecutorService conexoes;
    private volatile boolean registrar;

    private DataSnapServer(JsonObject dados, Path pasta, ServerSocket socket) {
        this.dados = dados;
        this.pasta = pasta;
        this.socket = socket;
        this.conexoes = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "datasnap-stand-in");
            t.setDaemon(true);
            return t;
        });
    }

    // ------------------------------------------------------------------ public API

    /** Loads the data file, binds 127.0.0.1:porta (0 = a free port) and starts serving. */
    public static DataSnapServer iniciar(Path dados, int porta) throws IOException {
        JsonObject estado = JsonParser.parseString(Files.readString(dados, UTF_8)).getAsJsonObject();
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta));
        DataSnapServer servidor = new DataSnapServer(estado, dados.toAbsolutePath().getParent(), socket);
        servidor.conexoes.execute(servidor::aceitar);
        return servidor;
    }

    public int getPorta() {
        return socket.getLocalPort();
    }

    public void parar() {
        try {
            socket.close();
        } catch (IOException ignorada) {
            // already closed
        }
        conexoes.shutdownNow();
    }

    /** The live in-memory state: the same tree the server reads and changes (lock it to change it). */
    public JsonObject getDados() {
        return dados;
    }

    public static void main(String[] args) throws Exception {
        Path arquivo = Path.of(args.length > 0 ? args[0] : "stubs/datasnap-dados.json");
        int porta = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        DataSnapServer servidor = iniciar(arquivo, porta);
        servidor.registrar = true;
        System.out.println("DataSnap stand-in em http://127.0.0.1:" + servidor.getPorta() + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void aceitar() {
        while (!socket.isClosed()) {
            try {
                Socket conexao = socket.accept();
                conexoes.execute(() -> atender(conexao));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void atender(Socket conexao) {
        try (conexao) {
            conexao.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(conexao.getInputStream());
            OutputStream out = conexao.getOutputStream();
            String linha = lerLinha(in);
            int inicio = linha.indexOf(' '), fim = linha.lastIndexOf(' ');
            if (inicio < 0) return;
            String verbo = linha.substring(0, inicio);
            String alvo = fim > inicio ? linha.substring(inicio + 1, fim) : linha.substring(inicio + 1);
            Map<String, String> cabecalhos = new HashMap<>();
            for (String h = lerLinha(in); !h.isEmpty(); h = lerLinha(in)) {
                int i = h.indexOf(':');
                if (i > 0) cabecalhos.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            String corpo = new String(lerCorpo(in, cabecalhos), UTF_8);
            Resposta r = responder(alvo, cabecalhos.get("host"), corpo);
            if (registrar) System.out.println(verbo + " " + alvo + " -> " + r.codigo());
            String cabecalho = "HTTP/1.1 " + r.codigo() + (r.codigo() == 200 ? " OK" : " Not Found")
                    + "\r\nContent-Type: " + r.tipo() + "\r\nContent-Length: " + r.corpo().length
                    + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n";
            out.write(cabecalho.getBytes(ISO_8859_1));
            out.write(r.corpo());
            out.flush();
        } catch (IOException e) {
            // client went away or sent garbage: nothing to answer
        }
    }

    private static String lerLinha(InputStream in) throws IOException {
        ByteArrayOutputStream linha = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new EOFException();
            if (b != '\r') linha.write(b);
        }
        return linha.toString(ISO_8859_1);
    }

    private static byte[] lerCorpo(InputStream in, Map<String, String> cabecalhos) throws IOException {
        int tamanho = Integer.parseInt(cabecalhos.getOrDefault("content-length", "0").trim());
        byte[] corpo = in.readNBytes(tamanho);
        if (corpo.length < tamanho) throw new EOFException();
        return corpo;
    }

    private record Resposta(int codigo, String tipo, byte[] corpo) {
    }

    private Resposta responder(String alvo, String host, String corpo) throws IOException {
        List<String> segmentos = new ArrayList<>();
        for (String s : alvo.split("/", -1)) segmentos.add(decodificar(s));
        if (!segmentos.isEmpty() && segmentos.get(0).isEmpty()) segmentos.remove(0);
        if (!segmentos.isEmpty() && segmentos.get(segmentos.size() - 1).isEmpty()) segmentos.remove(segmentos.size() - 1);

        boolean ehMetodo = segmentos.size() > 3;
        for (int i = 0; ehMetodo && i < PREFIXO.size(); i++) {
            ehMetodo = PREFIXO.get(i).equalsIgnoreCase(segmentos.get(i));
        }
        if (!ehMetodo) return arquivoApk(segmentos);

        String metodo = segmentos.get(3);
        List<String> params = segmentos.subList(4, segmentos.size());
        JsonElement resultado;
        synchronized (dados) {
            try {
                resultado = despachar(metodo, params, corpo, host);
            } catch (RuntimeException e) {
                resultado = falha(metodo, e instanceof Falha ? e.getMessage() : "Erro no stand-in: " + e);
            }
        }
        JsonArray envelope = new JsonArray();
        envelope.add(resultado);
        JsonObject json = new JsonObject();
        json.add("result", envelope);
        return new Resposta(200, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
    }

    /** Serves the APK named in versao.arquivo (resolved next to the data file) at /{arquivo}. */
    private Resposta arquivoApk(List<String> segmentos) throws IOException {
        String nome;
        synchronized (dados) {
            nome = texto(filho(dados, "versao"), "arquivo", "");
        }
        Path apk = pasta.resolve(nome);
        if (!nome.isEmpty() && String.join("/", segmentos).equals(nome) && Files.isRegularFile(apk)) {
            return new Resposta(200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
        }
        return new Resposta(404, "text/plain; charset=utf-8", "Não encontrado".getBytes(UTF_8));
    }

    /** Percent-decodes one path segment (raw UTF-8 characters pass through; '+' stays '+'). */
    private static String decodificar(String segmento) {
        byte[] bytes = segmento.getBytes(ISO_8859_1);
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                saida.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                saida.write(bytes[i]);
            }
        }
        return saida.toString(UTF_8);
    }

    // ------------------------------------------------------------------ dispatch

    private JsonElement despachar(String metodo, List<String> p, String corpo, String host) {
        return switch (metodo) {
            case "EchoString" -> new JsonPrimitive(String.join("/", p));
            case "updateSeparadoresList" -> updateSeparadoresList();
            case "VerificaNovaVersao" -> verificaNovaVersao(host);
            case "RomaneiosList" -> romaneiosList(inteiro(p, 0));
            case "StatusRomaneiosList" -> statusRomaneiosList(p.isEmpty() ? corpo : String.join("/", p));
            case "ListaRomeneiosPendentes" -> listaRomeneiosPendentes(inteiro(p, 0));
            case "IniciarSeparacao" -> iniciarSeparacao(inteiro(p, 0), inteiro(p, 1));
            case "ParalisarSeparacao" -> trocarStatus(inteiro(p, 0), "S", "P", "não está em separação");
            case "ReiniciarSeparacao" -> trocarStatus(inteiro(p, 0), "P", "S", "não está paralisado");
            case "RomaneioConferenteList" -> romaneioConferenteList(corpoJson(corpo));
            case "PedidosPorRomaneio" -> pedidosPorRomaneio(inteiro(p, 0), inteiro(p, 1));
            case "buscarOcorrencia" -> buscarOcorrencia(inteiro(p, 0), inteiro(p, 1));
            case "InsereDadosOcorrencia" -> insereDadosOcorrencia(corpoObjeto(corpo));
            case "deleteOcorrencia" -> deleteOcorrencia(inteiro(p, 0));
            case "EnviaPedido" -> enviaPedido(corpoObjeto(corpo));
            case "FinalizaRomaneio" -> finalizaRomaneio(corpoObjeto(corpo));
            case "EnviaDetalheRomaneio" -> enviaDetalheRomaneio(corpoObjeto(corpo));
            case "ImprimirEtiqueta" -> imprimirEtiqueta(inteiro(p, 0), inteiro(p, 1), inteiro(p, 2));
            default -> throw new Falha("Método desconhecido: " + metodo);
        };
    }

    /** An error answer in the convention the app expects from each method (contract §6). */
    private static JsonElement falha(String metodo, String msg) {
        return switch (metodo) {
            case "EchoString", "EnviaDetalheRomaneio", "ImprimirEtiqueta" -> new JsonPrimitive(msg);
            case "EnviaPedido", "FinalizaRomaneio" -> objeto("resposta", msg);
            case "RomaneioConferenteList" -> com(objeto("error", msg), "romaneios", new JsonArray());
            case "PedidosPorRomaneio" -> com(objeto("error", msg), "pedidos", new JsonArray());
            case "RomaneiosList", "StatusRomaneiosList", "ListaRomeneiosPendentes" -> new JsonArray();
            default -> erro(msg);
        };
    }

    // ------------------------------------------------------------------ endpoints

    /** #2: master data, nested as result[0][0]. */
    private JsonElement updateSeparadoresList() {
        JsonObject cadastros = new JsonObject();
        for (String lista : List.of("separadores", "motivosFalta", "secao", "subsecao")) {
            cadastros.add(lista, lista(dados, lista).deepCopy());
        }
        JsonArray resultado = new JsonArray();
        resultado.add(cadastros);
        return resultado;
    }

    /** #3: current version and where to download it (same host the request used). */
    private JsonElement verificaNovaVersao(String host) {
        JsonObject versao = filho(dados, "versao");
        String arquivo = texto(versao, "arquivo", "");
        String origem = host == null || host.isEmpty() ? "127.0.0.1:" + getPorta() : host;
        JsonObject r = new JsonObject();
        r.addProperty("versao_int", inteiro(versao, "versao_int", 0));
        r.addProperty("url_download", arquivo.isEmpty() ? "" : "http://" + origem + "/" + arquivo);
        return r;
    }

    /** #4: the romaneios this separador holds (S or P), in RomaneioSep shape. */
    private JsonElement romaneiosList(int idSeparador) {
        JsonArray lista = new JsonArray();
        for (JsonObject rm : objetos(dados, "romaneios")) {
            if (inteiro(rm, "idSeparador", 0) == idSeparador && Set.of("S", "P").contains(status(rm))) {
                lista.add(romaneioSep(rm));
            }
        }
        return lista;
    }

    /** #5: {id, status} of each romaneio listed (by "id") in the raw JSON path parameter. */
    private JsonElement statusRomaneiosList(String json) {
        JsonElement pedidos = corpoJson(json);
        JsonArray lista = new JsonArray();
        for (JsonObject aux : elementos(pedidos)) {
            int id = inteiro(aux, "id", 0) != 0 ? inteiro(aux, "id", 0) : inteiro(aux, "idRomaneio", 0);
            JsonObject rm = romaneio(id);
            if (rm == null) continue;
            JsonObject o = objeto("id", id);
            o.addProperty("status", status(rm));
            lista.add(o);
        }
        return lista;
    }

    /** #6: released romaneios (L) plus this separador's S and P ones, highest priority first. */
    private JsonElement listaRomeneiosPendentes(int idSeparador) {
        List<JsonObject> pendentes = new ArrayList<>();
        for (JsonObject rm : objetos(dados, "romaneios")) {
            boolean meu = inteiro(rm, "idSeparador", 0) == idSeparador;
            if ("L".equals(status(rm)) || meu && Set.of("S", "P").contains(status(rm))) pendentes.add(rm);
        }
        pendentes.sort(Comparator.comparingInt((JsonObject rm) -> -inteiro(rm, "prioridade", 0))
                .thenComparingInt(rm -> inteiro(rm, "id", 0)));
        JsonArray lista = new JsonArray();
        for (JsonObject rm : pendentes) {
            JsonObject o = objeto("id", inteiro(rm, "id", 0));
            o.addProperty("prioridade", String.valueOf(inteiro(rm, "prioridade", 1)));
            o.addProperty("status", status(rm));
            if (!"L".equals(status(rm))) o.addProperty("separador", nomeUsuario(inteiro(rm, "idSeparador", 0)));
            lista.add(o);
        }
        return lista;
    }

    /** #7: L → S for this separador, with start date and time; "1"/"1100" when it is not free. */
    private JsonElement iniciarSeparacao(int idSeparador, int idRomaneio) {
        JsonObject separador = usuario(idSeparador);
        if (separador == null || !"S".equals(texto(separador, "separador", ""))) {
            throw new Falha("Separador " + idSeparador + " não cadastrado");
        }
        JsonObject rm = exigirRomaneio(idRomaneio);
        if (!"L".equals(status(rm))) {
            String dono = nomeUsuario(inteiro(rm, "idSeparador", 0));
            JsonObject r = erro("Romaneio " + idRomaneio + " já iniciado a separação" + (dono.isEmpty() ? "" : " por " + dono));
            r.addProperty("codError", "1100");
            return r;
        }
        LocalDateTime agora = LocalDateTime.now();
        rm.addProperty("status", "S");
        rm.addProperty("idSeparador", idSeparador);
        rm.addProperty("dhInicioSeparacao", agora.format(DATA));
        rm.addProperty("hInicioSeparacao", agora.format(HORA));
        JsonArray detalheRm = new JsonArray();
        detalheRm.add(romaneioSep(rm));
        return com(ok(), "detalheRm", detalheRm);
    }

    /** #8/#9: S → P (Paralisar) and P → S (Reiniciar). */
    private JsonElement trocarStatus(int idRomaneio, String de, String para, String motivo) {
        JsonObject rm = exigirRomaneio(idRomaneio);
        if (!de.equals(status(rm))) {
            throw new Falha("Romaneio " + idRomaneio + " " + motivo + " (status " + status(rm) + ")");
        }
        rm.addProperty("status", para);
        return ok();
    }

    /** #10: romaneios in conference (C) with their carts, and rmStatus of each idRomaneio sent. */
    private JsonElement romaneioConferenteList(JsonElement corpo) {
        JsonArray romaneios = new JsonArray();
        for (JsonObject rm : objetos(dados, "romaneios")) {
            if (!"C".equals(status(rm))) continue;
            int id = inteiro(rm, "id", 0);
            JsonObject o = objeto("id_romaneio", id);
            o.addProperty("separador", nomeUsuario(inteiro(rm, "idSeparador", 0)));
            o.addProperty("qtd_itens", lista(rm, "itens").size());
            o.addProperty("qtd_pedidos", lista(rm, "pedidos").size());
            o.addProperty("prioridade", inteiro(rm, "prioridade", 1));
            JsonArray carrinhos = new JsonArray();
            for (JsonElement numero : lista(rm, "carrinhos")) {
                JsonObject carrinho = objeto("carrinho", numero.getAsInt());
                carrinho.addProperty("id_romaneio", id);
                carrinhos.add(carrinho);
            }
            o.add("carrinhos", carrinhos);
            romaneios.add(o);
        }
        JsonArray rmStatus = new JsonArray();
        for (JsonObject aux : elementos(corpo)) {
            JsonObject rm = romaneio(inteiro(aux, "idRomaneio", 0));
            if (rm == null) continue;
            JsonObject o = objeto("idRomaneio", inteiro(rm, "id", 0));
            o.addProperty("status", status(rm));
            o.addProperty("prioridade", inteiro(rm, "prioridade", 1));
            rmStatus.add(o);
        }
        return com(com(new JsonObject(), "romaneios", romaneios), "rmStatus", rmStatus);
    }

    /** #11: claims the romaneio for the conferente (rmIniciado if another holds it) and lists its orders. */
    private JsonElement pedidosPorRomaneio(int idRomaneio, int idConferente) {
        JsonObject rm = exigirRomaneio(idRomaneio);
        if (!"C".equals(status(rm))) {
            throw new Falha("Romaneio " + idRomaneio + " não está em conferência (status " + status(rm) + ")");
        }
        JsonObject conferente = usuario(idConferente);
        if (conferente == null || !"S".equals(texto(conferente, "conferente", ""))) {
            throw new Falha("Conferente " + idConferente + " não cadastrado");
        }
        int dono = inteiro(rm, "idConferente", 0);
        if (dono != 0 && dono != idConferente) {
            String nome = nomeUsuario(dono);
            return objeto("rmIniciado", nome.isEmpty() ? "conferente " + dono : nome);
        }
        if (dono == 0) {
            rm.addProperty("idConferente", idConferente);
            rm.addProperty("dhInicioConferencia", LocalDateTime.now().format(DATA_HORA));
        }
        // The separador's shortage of each product is spread over the orders, in order.
        Map<Integer, Integer> faltaRestante = new HashMap<>();
        for (JsonObject item : objetos(rm, "itens")) {
            faltaRestante.put(inteiro(item, "codProd", 0), inteiro(item, "qtdFalta", 0));
        }
        JsonArray pedidos = new JsonArray();
        for (JsonObject pedido : objetos(rm, "pedidos")) {
            int idPedido = inteiro(pedido, "id_pedido", 0);
            JsonObject o = objeto("id_pedido", idPedido);
            int pecas = 0;
            JsonArray itens = new JsonArray();
            for (JsonObject item : objetos(pedido, "itens")) {
                int codprod = inteiro(item, "codprod", 0), qtde = inteiro(item, "qtde", 0);
                JsonObject separado = itemRomaneio(rm, codprod);
                int falta = Math.min(qtde, faltaRestante.getOrDefault(codprod, 0));
                faltaRestante.merge(codprod, -falta, Integer::sum);
                JsonObject i = objeto("id_pedido", idPedido);
                i.addProperty("nitem", inteiro(item, "nitem", 0));
                i.addProperty("codprod", codprod);
                i.addProperty("descricao", texto(item, "descricao", ""));
                i.addProperty("secao", separado == null ? "" : descricao("secao", inteiro(separado, "idSecao", 0)));
                i.addProperty("sub_secao", separado == null ? "" : descricao("subsecao", inteiro(separado, "idSubSecao", 0)));
                i.addProperty("observacao", texto(item, "observacao", ""));
                i.addProperty("qtde", qtde);
                i.addProperty("qtd_falta", falta);
                i.addProperty("status_separacao", separado == null ? "" : texto(separado, "status", ""));
                itens.add(i);
                pecas += qtde;
            }
            o.addProperty("qtde_pecas", pecas);
            for (String campo : List.of("nome_cliente", "obs", "cidade", "uf", "nome_vendedor", "fone_vendedor")) {
                if (pedido.has(campo)) o.add(campo, pedido.get(campo).deepCopy());
            }
            o.add("itens", itens);
            pedidos.add(o);
        }
        return com(new JsonObject(), "pedidos", pedidos);
    }

    /** #12: ocorrências of one order of a romaneio. */
    private JsonElement buscarOcorrencia(int idRomaneio, int idPedido) {
        exigirPedido(exigirRomaneio(idRomaneio), idPedido);
        return com(ok(), "ocorrencias", ocorrencias(idRomaneio, idPedido));
    }

    /** #13: stores an ocorrência (reads "qtd", finds the separador from the romaneio) and lists them again. */
    private JsonElement insereDadosOcorrencia(JsonObject corpo) {
        int idRomaneio = inteiro(corpo, "idRomaneio", 0), idPedido = inteiro(corpo, "idPedido", 0);
        int codigo = inteiro(corpo, "codigoOcorrencia", 0);
        if (codigo == 0) codigo = TIPOS_OCORRENCIA.indexOf(texto(corpo, "tipoOcorrencia", "")) + 1;
        if (codigo < 1 || codigo > 3) throw new Falha("Tipo de ocorrência inválido");
        int qtd = inteiro(corpo, "qtd", 0);
        if (qtd <= 0) throw new Falha("Quantidade da ocorrência deve ser maior que zero");
        JsonObject rm = exigirRomaneio(idRomaneio);
        exigirPedido(rm, idPedido);
        int idSeparador = inteiro(corpo, "idSeparador", 0) != 0 ? inteiro(corpo, "idSeparador", 0) : inteiro(rm, "idSeparador", 0);
        int id = 1;
        for (JsonObject o : objetos(dados, "ocorrencias")) id = Math.max(id, inteiro(o, "id", 0) + 1);
        JsonObject ocorrencia = objeto("id", id);
        ocorrencia.addProperty("idRomaneio", idRomaneio);
        ocorrencia.addProperty("idPedido", idPedido);
        ocorrencia.addProperty("idConferente", inteiro(corpo, "idConferente", 0));
        ocorrencia.addProperty("idSeparador", idSeparador);
        ocorrencia.addProperty("nomeSeparador", nomeUsuario(idSeparador));
        ocorrencia.addProperty("codigoOcorrencia", codigo);
        ocorrencia.addProperty("qtde", qtd);
        lista(dados, "ocorrencias").add(ocorrencia);
        return com(ok(), "ocorrencias", ocorrencias(idRomaneio, idPedido));
    }

    /** #14: deletes an ocorrência by id. */
    private JsonElement deleteOcorrencia(int id) {
        JsonArray todas = lista(dados, "ocorrencias");
        for (int i = 0; i < todas.size(); i++) {
            if (todas.get(i).isJsonObject() && inteiro(todas.get(i).getAsJsonObject(), "id", 0) == id) {
                todas.remove(i);
                return ok();
            }
        }
        throw new Falha("Ocorrência " + id + " não encontrada");
    }

    /** #15: stores the conferente's check of one order under pedido.conferencia; resposta OK or the reason. */
    private JsonElement enviaPedido(JsonObject corpo) {
        int idPedido = inteiro(corpo, "idPedido", 0);
        int idRomaneio = inteiro(corpo, "idRomaneio", 0);
        JsonObject rm = idRomaneio != 0 ? exigirRomaneio(idRomaneio) : romaneioDoPedido(idPedido);
        JsonObject pedido = exigirPedido(rm, idPedido);
        if (!"C".equals(status(rm))) {
            throw new Falha("Romaneio " + inteiro(rm, "id", 0) + " não está em conferência (status " + status(rm) + ")");
        }
        int idConferente = inteiro(corpo, "idConferente", 0), dono = inteiro(rm, "idConferente", 0);
        if (dono != 0 && dono != idConferente) {
            throw new Falha("Romaneio " + inteiro(rm, "id", 0) + " em conferência por " + nomeUsuario(dono));
        }
        Map<Integer, JsonObject> conferidos = new HashMap<>();
        for (JsonObject item : objetos(corpo, "itensPedidoList")) {
            if (!RESOLVIDOS.contains(texto(item, "statusSeparacao", ""))) {
                throw new Falha("Pedido " + idPedido + " possui itens não resolvidos");
            }
            conferidos.put(inteiro(item, "nitem", 0), item);
        }
        JsonArray itens = new JsonArray();
        for (JsonObject item : objetos(pedido, "itens")) {
            JsonObject conferido = conferidos.get(inteiro(item, "nitem", 0));
            if (conferido == null) {
                throw new Falha("Pedido " + idPedido + ": item " + inteiro(item, "nitem", 0) + " não conferido");
            }
            JsonObject i = objeto("nitem", inteiro(item, "nitem", 0));
            i.addProperty("codProd", inteiro(item, "codprod", 0));
            i.addProperty("qtde", inteiro(conferido, "qtde", inteiro(item, "qtde", 0)));
            i.addProperty("qtdFalta", inteiro(conferido, "qtdFalta", 0));
            i.addProperty("statusSeparacao", texto(conferido, "statusSeparacao", ""));
            i.addProperty("idMotivoFalta", inteiro(conferido, "idMotivoFalta", 0));
            i.addProperty("obsConferente", texto(conferido, "obsConferente", ""));
            itens.add(i);
        }
        JsonObject conferencia = objeto("idConferente", idConferente);
        conferencia.addProperty("nomeConferente", texto(corpo, "nomeConferente", nomeUsuario(idConferente)));
        conferencia.addProperty("idMesa", inteiro(corpo, "idMesa", 0));
        conferencia.addProperty("volumes", inteiro(corpo, "volumes", 0));
        conferencia.addProperty("dataInicioConf", texto(corpo, "dataInicioConf", ""));
        conferencia.addProperty("dataEnvio", LocalDateTime.now().format(DATA_HORA));
        conferencia.add("itens", itens);
        pedido.add("conferencia", conferencia);
        return objeto("resposta", "OK");
    }

    /** #16: C → F once every order of the romaneio was sent with EnviaPedido. */
    private JsonElement finalizaRomaneio(JsonObject corpo) {
        JsonObject rm = exigirRomaneio(inteiro(corpo, "idRomaneio", 0));
        if (!"C".equals(status(rm))) {
            throw new Falha("Romaneio " + inteiro(rm, "id", 0) + " não está em conferência (status " + status(rm) + ")");
        }
        List<String> pendentes = new ArrayList<>();
        for (JsonObject pedido : objetos(rm, "pedidos")) {
            if (!pedido.has("conferencia")) pendentes.add(String.valueOf(inteiro(pedido, "id_pedido", 0)));
        }
        if (!pendentes.isEmpty()) throw new Falha("Pedidos não enviados: " + String.join(", ", pendentes));
        rm.addProperty("status", "F");
        rm.addProperty("dhFimConferencia", LocalDateTime.now().format(DATA_HORA));
        return objeto("resposta", "OK");
    }

    /** #17: stores the separation result (statuses, shortages, motivos, locations, carts); S → C; "OK". */
    private JsonElement enviaDetalheRomaneio(JsonObject corpo) {
        List<JsonObject> detalhes = objetos(corpo, "romaneiosList"), carrinhos = objetos(corpo, "carrinhosList");
        List<JsonObject> primeiro = detalhes.isEmpty() ? carrinhos : detalhes;
        int idRomaneio = primeiro.isEmpty() ? 0 : inteiro(primeiro.get(0), "idRomaneio", 0);
        JsonObject rm = exigirRomaneio(idRomaneio);
        if (!"S".equals(status(rm))) {
            throw new Falha("Romaneio " + idRomaneio + " não está em separação (status " + status(rm) + ")");
        }
        Map<Integer, JsonObject> porProduto = new LinkedHashMap<>();
        for (JsonObject d : detalhes) {
            if (inteiro(d, "idRomaneio", idRomaneio) != idRomaneio) throw new Falha("Envie um romaneio por vez");
            if (itemRomaneio(rm, inteiro(d, "idProd", 0)) == null) {
                throw new Falha("Produto " + inteiro(d, "idProd", 0) + " não pertence ao romaneio " + idRomaneio);
            }
            if ("S".equals(texto(d, "updateLocalizacao", "N"))
                    && (cadastro("secao", inteiro(d, "idSecao", 0)) == null || cadastro("subsecao", inteiro(d, "idSubSecao", 0)) == null)) {
                throw new Falha("Seção/subseção inválida para o produto " + inteiro(d, "idProd", 0));
            }
            porProduto.put(inteiro(d, "idProd", 0), d);
        }
        for (JsonObject item : objetos(rm, "itens")) {
            JsonObject d = porProduto.get(inteiro(item, "codProd", 0));
            if (d == null || !Set.of("E", "F", "N").contains(texto(d, "status", ""))) {
                throw new Falha("Produto " + inteiro(item, "codProd", 0) + " do romaneio " + idRomaneio + " não resolvido");
            }
        }
        if (carrinhos.isEmpty()) throw new Falha("Nenhum carrinho informado");

        for (JsonObject item : objetos(rm, "itens")) {
            JsonObject d = porProduto.get(inteiro(item, "codProd", 0));
            int motivo = inteiro(d, "idMotivoFalta", 0);
            item.addProperty("status", texto(d, "status", ""));
            item.addProperty("qtdFalta", inteiro(d, "qtdFalta", 0));
            item.addProperty("idMotivoFalta", motivo);
            item.addProperty("motivoFalta", texto(d, "motivoFalta", descricaoMotivo(motivo)));
            if ("S".equals(texto(d, "updateLocalizacao", "N"))) {
                moverProduto(inteiro(item, "codProd", 0), inteiro(d, "idSecao", 0), inteiro(d, "idSubSecao", 0));
            }
        }
        JsonArray numeros = new JsonArray();
        for (JsonObject c : carrinhos) numeros.add(inteiro(c, "numero", 0));
        rm.add("carrinhos", numeros);
        rm.addProperty("status", "C");
        rm.addProperty("dhFimSeparacao", LocalDateTime.now().format(DATA_HORA));
        return new JsonPrimitive("OK");
    }

    /** #18: records the labels asked for an order (dados.etiquetas); the app ignores the answer. */
    private JsonElement imprimirEtiqueta(int idPedido, int volumes, int mesa) {
        JsonObject rm = romaneioDoPedido(idPedido);
        if (volumes <= 0) throw new Falha("Volumes do pedido " + idPedido + " não informados");
        JsonObject etiqueta = objeto("idPedido", idPedido);
        etiqueta.addProperty("idRomaneio", inteiro(rm, "id", 0));
        etiqueta.addProperty("volumes", volumes);
        etiqueta.addProperty("mesa", mesa);
        etiqueta.addProperty("dataHora", LocalDateTime.now().format(DATA_HORA));
        lista(dados, "etiquetas").add(etiqueta);
        return new JsonPrimitive("OK");
    }

    // ------------------------------------------------------------------ state helpers

    /** RomaneioSep (contract §3.1), items ordered by section and sub-section index. */
    private JsonObject romaneioSep(JsonObject rm) {
        int id = inteiro(rm, "id", 0);
        JsonObject o = objeto("idRomaneio", id);
        o.addProperty("prioridade", String.valueOf(inteiro(rm, "prioridade", 1)));
        o.addProperty("dhInicioSeparacao", texto(rm, "dhInicioSeparacao", ""));
        o.addProperty("hInicioSeparacao", texto(rm, "hInicioSeparacao", ""));
        JsonArray observacoes = new JsonArray();
        for (JsonObject obs : objetos(rm, "observacoes")) {
            JsonObject x = objeto("codprod", inteiro(obs, "codprod", 0));
            x.addProperty("idRomaneio", id);
            x.addProperty("qtd", inteiro(obs, "qtd", 0));
            x.addProperty("observacao", texto(obs, "observacao", ""));
            observacoes.add(x);
        }
        o.add("observacoes", observacoes);
        List<JsonObject> itens = new ArrayList<>(objetos(rm, "itens"));
        itens.sort(Comparator.comparingInt((JsonObject i) -> indice("secao", inteiro(i, "idSecao", 0)))
                .thenComparingInt(i -> indice("subsecao", inteiro(i, "idSubSecao", 0))));
        JsonArray detalhe = new JsonArray();
        for (JsonObject item : itens) {
            int secao = inteiro(item, "idSecao", 0), subSecao = inteiro(item, "idSubSecao", 0);
            JsonObject d = objeto("codProd", inteiro(item, "codProd", 0));
            d.addProperty("descProd", texto(item, "descProd", ""));
            d.addProperty("qtd", inteiro(item, "qtd", 0));
            d.addProperty("idSecao", secao);
            d.addProperty("descSecao", descricao("secao", secao));
            d.addProperty("indiceSecao", indice("secao", secao));
            d.addProperty("idSubSecao", subSecao);
            d.addProperty("descSubSecao", descricao("subsecao", subSecao));
            d.addProperty("indiceSubSecao", indice("subsecao", subSecao));
            d.addProperty("pulmao", texto(item, "pulmao", "N"));
            detalhe.add(d);
        }
        o.add("detalhe", detalhe);
        return o;
    }

    private JsonArray ocorrencias(int idRomaneio, int idPedido) {
        JsonArray lista = new JsonArray();
        for (JsonObject o : objetos(dados, "ocorrencias")) {
            if (inteiro(o, "idRomaneio", 0) == idRomaneio && inteiro(o, "idPedido", 0) == idPedido) lista.add(o.deepCopy());
        }
        return lista;
    }

    /** A product's location is the product's, so a change reaches every romaneio that carries it. */
    private void moverProduto(int codProd, int idSecao, int idSubSecao) {
        for (JsonObject rm : objetos(dados, "romaneios")) {
            JsonObject item = itemRomaneio(rm, codProd);
            if (item != null) {
                item.addProperty("idSecao", idSecao);
                item.addProperty("idSubSecao", idSubSecao);
            }
        }
    }

    private JsonObject romaneio(int id) {
        return buscar(objetos(dados, "romaneios"), "id", id);
    }

    private JsonObject exigirRomaneio(int id) {
        JsonObject rm = romaneio(id);
        if (rm == null) throw new Falha("Romaneio " + id + " não encontrado");
        return rm;
    }

    private static JsonObject exigirPedido(JsonObject rm, int idPedido) {
        JsonObject pedido = buscar(objetos(rm, "pedidos"), "id_pedido", idPedido);
        if (pedido == null) throw new Falha("Pedido " + idPedido + " não pertence ao romaneio " + inteiro(rm, "id", 0));
        return pedido;
    }

    private JsonObject romaneioDoPedido(int idPedido) {
        for (JsonObject rm : objetos(dados, "romaneios")) {
            if (buscar(objetos(rm, "pedidos"), "id_pedido", idPedido) != null) return rm;
        }
        throw new Falha("Pedido " + idPedido + " não encontrado");
    }

    private static JsonObject itemRomaneio(JsonObject rm, int codProd) {
        return buscar(objetos(rm, "itens"), "codProd", codProd);
    }

    private static String status(JsonObject rm) {
        return texto(rm, "status", "");
    }

    private JsonObject usuario(int codigo) {
        return buscar(objetos(dados, "separadores"), "codigo", codigo);
    }

    private String nomeUsuario(int codigo) {
        JsonObject u = usuario(codigo);
        return u == null ? "" : texto(u, "nome", "");
    }

    private String descricaoMotivo(int codigo) {
        JsonObject m = buscar(objetos(dados, "motivosFalta"), "codigo", codigo);
        return m == null ? "" : texto(m, "descricao", "");
    }

    /** Entry of the "secao" or "subsecao" list by id. */
    private JsonObject cadastro(String lista, int id) {
        return buscar(objetos(dados, lista), "id", id);
    }

    private String descricao(String lista, int id) {
        JsonObject c = cadastro(lista, id);
        return c == null ? "" : texto(c, "descricao", "");
    }

    private int indice(String lista, int id) {
        JsonObject c = cadastro(lista, id);
        return c == null ? 0 : inteiro(c, "indice", 0);
    }

    // ------------------------------------------------------------------ JSON helpers

    private static JsonObject ok() {
        JsonObject o = objeto("error", "0");
        o.addProperty("msg", "");
        return o;
    }

    private static JsonObject erro(String msg) {
        JsonObject o = objeto("error", "1");
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject objeto(String chave, Object valor) {
        JsonObject o = new JsonObject();
        if (valor instanceof Number n) o.addProperty(chave, n);
        else o.addProperty(chave, String.valueOf(valor));
        return o;
    }

    private static JsonObject com(JsonObject o, String chave, JsonElement valor) {
        o.add(chave, valor);
        return o;
    }

    /** The object at chave (an empty one when missing). */
    private static JsonObject filho(JsonObject o, String chave) {
        JsonElement e = o.get(chave);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The live array at chave, created when missing so it can be appended to. */
    private static JsonArray lista(JsonObject o, String chave) {
        JsonElement e = o.get(chave);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(chave, e);
        }
        return e.getAsJsonArray();
    }

    private static List<JsonObject> objetos(JsonObject o, String chave) {
        JsonElement e = o.get(chave);
        return elementos(e == null ? JsonNull.INSTANCE : e);
    }

    /** The objects of an array (a lone object counts as a one-element array). */
    private static List<JsonObject> elementos(JsonElement e) {
        List<JsonObject> lista = new ArrayList<>();
        if (e.isJsonObject()) lista.add(e.getAsJsonObject());
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) lista.add(x.getAsJsonObject());
        return lista;
    }

    private static JsonObject buscar(List<JsonObject> lista, String chave, int valor) {
        for (JsonObject o : lista) if (inteiro(o, chave, Integer.MIN_VALUE) == valor) return o;
        return null;
    }

    private static int inteiro(JsonObject o, String chave, int padrao) {
        JsonElement e = o.get(chave);
        try {
            return e == null || e.isJsonNull() ? padrao : e.getAsInt();
        } catch (RuntimeException invalido) {
            return padrao;
        }
    }

    private static String texto(JsonObject o, String chave, String padrao) {
        JsonElement e = o.get(chave);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? padrao : e.getAsString();
    }

    private static int inteiro(List<String> params, int i) {
        try {
            return Integer.parseInt(params.get(i).trim());
        } catch (RuntimeException e) {
            throw new Falha("Parâmetro " + (i + 1) + " inválido: " + (i < params.size() ? params.get(i) : "ausente"));
        }
    }

    private static JsonElement corpoJson(String corpo) {
        try {
            return corpo == null || corpo.isBlank() ? new JsonArray() : JsonParser.parseString(corpo);
        } catch (RuntimeException e) {
            throw new Falha("JSON inválido: " + e.getMessage());
        }
    }

    private static JsonObject corpoObjeto(String corpo) {
        JsonElement e = corpoJson(corpo);
        if (!e.isJsonObject()) throw new Falha("Corpo da requisição deve ser um objeto JSON");
        return e.getAsJsonObject();
    }

    /** A business or request error, answered in the failing method's own convention. */
    private static final class Falha extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Falha(String mensagem) {
            super(mensagem);
        }
    }
}
