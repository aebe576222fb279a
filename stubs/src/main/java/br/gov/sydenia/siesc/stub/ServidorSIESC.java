/*
 * Stand-in for the SIESC web service (AppService, ContratoService and MedicaoService at
 * AppConstants.URL), which cannot be had: a small SOAP server on 127.0.0.1 written from the app's
 * calls and the wire format its SOAP client speaks. Users, contracts and open medições come from a
 * plain data file (stubs/siesc-ws/dados.xml); device keys, sent medições and images are kept in
 * memory while it runs.
 */
package br.gov.sydenia.siesc.stub;

import br.gov.tordetra.sunce.dnit.siesc.criptography.CryptographyUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Servidor SOAP substituto do SIESC: POST em /siesc-ws/{AppService|ContratoService|MedicaoService}.
 */
public class ServidorSIESC {

	static final String NAMESPACE = "http://sisdnit.sydenia.gov.br/";

	static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String CONTEXTO = "/siesc-ws";

	/** Serviço de cada operação atendida. */
	private static final Map<String, String> SERVICOS = new HashMap<String, String>();
	static {
		SERVICOS.put("registrarDispositivo", "AppService");
		SERVICOS.put("autenticar", "AppService");
		SERVICOS.put("listarContratos", "ContratoService");
		SERVICOS.put("listarContratosParaAnexarImagem", "ContratoService");
		SERVICOS.put("solicitarMedicao", "MedicaoService");
		SERVICOS.put("enviarMedicao", "MedicaoService");
		SERVICOS.put("enviarMedicaoParcial", "MedicaoService");
		SERVICOS.put("enviarImagem", "MedicaoService");
	}

	/** O que o aplicativo enviou de uma medição (enviarMedicao ou enviarMedicaoParcial). */
	public static class Envio {
		public boolean parcial;
		/** Protocolo do recibo; null no envio parcial. */
		public String protocolo;
		/** quantidadeLiquida por "codigoItemContrato/codigoItemServico", como texto recebido. */
		public final Map<String, String> quantidades = new LinkedHashMap<String, String>();
		/** Segmentos de avanço físico: "codigoPlanejamento: kmInicial-kmFinal (situacao)". */
		public final List<String> segmentos = new ArrayList<String>();
	}

	/** Imagem recebida por enviarImagem. */
	public static class ImagemRecebida {
		public String nome;
		public String hash;
		public String hora;
		public String protocolo;
		public byte[] conteudo;
	}

	/** Erro de serviço: volta como errors/descricao numa resposta normal. */
	private static class ErroServico extends Exception {
		private static final long serialVersionUID = 1L;

		ErroServico(String mensagem) {
			super(mensagem);
		}
	}

	private final HttpServer servidor;

	private final Element dados;

	/** Chave de cada "cpf|idDispositivo" registrado. */
	private final Map<String, String> chaves = new HashMap<String, String>();

	/** Envios por "idContrato/numeroMedicao". */
	private final Map<String, Envio> envios = new HashMap<String, Envio>();

	/** Imagens por "idContrato/numeroMedicao". */
	private final Map<String, List<ImagemRecebida>> imagens = new HashMap<String, List<ImagemRecebida>>();

	private int sequencialProtocolo;

	private ServidorSIESC(int porta, File arquivoDados) throws IOException {
		try {
			dados = novoConstrutor().parse(arquivoDados).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Arquivo de dados inválido: " + arquivoDados + ": " + e.getMessage(), e);
		}
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
		servidor.createContext(CONTEXTO + "/", this::atender);
		servidor.start();
	}

	public static ServidorSIESC iniciar(int porta, String arquivoDados) throws IOException {
		return new ServidorSIESC(porta, new File(arquivoDados));
	}

	public static ServidorSIESC iniciar(int porta, File arquivoDados) throws IOException {
		return new ServidorSIESC(porta, arquivoDados);
	}

	public int getPorta() {
		return servidor.getAddress().getPort();
	}

	/** Valor para a propriedade ws.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPorta() + CONTEXTO;
	}

	public void parar() {
		servidor.stop(0);
	}

	public synchronized Envio getEnvio(long idContrato, int numeroMedicao) {
		return envios.get(idContrato + "/" + numeroMedicao);
	}

	public synchronized List<ImagemRecebida> getImagens(long idContrato, int numeroMedicao) {
		List<ImagemRecebida> lista = imagens.get(idContrato + "/" + numeroMedicao);
		return lista == null ? Collections.<ImagemRecebida>emptyList() : new ArrayList<ImagemRecebida>(lista);
	}

	/** Uso: ServidorSIESC porta arquivoDados (porta 0 = qualquer porta livre). */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Uso: ServidorSIESC <porta> <arquivo de dados>");
			System.exit(2);
		}
		ServidorSIESC servidor = iniciar(Integer.parseInt(args[0]), args[1]);
		System.out.println(servidor.getUrl());
	}

	private void atender(HttpExchange troca) throws IOException {
		byte[] resposta;
		int status = 200;
		try {
			String servico = troca.getRequestURI().getPath().substring(CONTEXTO.length() + 1);
			Element operacao = lerOperacao(troca.getRequestBody());
			String nome = operacao.getLocalName();
			if (!servico.equals(SERVICOS.get(nome))) {
				throw new IllegalArgumentException("Operação desconhecida em " + servico + ": " + nome);
			}
			Document documento = novoConstrutor().newDocument();
			Element retorno = envelope(documento, "ns:" + nome + "Response", NAMESPACE);
			retorno = adicionar(retorno, "return", null);
			try {
				executar(nome, operacao, retorno);
			} catch (ErroServico e) {
				while (retorno.getFirstChild() != null) {
					retorno.removeChild(retorno.getFirstChild());
				}
				adicionar(adicionar(retorno, "errors", null), "descricao", e.getMessage());
				System.out.println(nome + ": " + e.getMessage());
			}
			resposta = escrever(documento);
		} catch (Exception e) {
			status = 500;
			resposta = falha(e.getMessage() != null ? e.getMessage() : e.toString());
			System.out.println("Falha: " + e);
		}
		troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		troca.sendResponseHeaders(status, resposta.length);
		OutputStream saida = troca.getResponseBody();
		saida.write(resposta);
		saida.close();
	}

	private synchronized void executar(String nome, Element op, Element retorno) throws Exception {
		if ("registrarDispositivo".equals(nome)) {
			Element usuario = usuarioValido(op);
			String chave = CryptographyUtil.generateKey();
			chaves.put(texto(usuario, "cpf") + "|" + texto(op, "idDispositivo"), chave);
			adicionar(retorno, "chave", chave);
			return;
		}
		Element usuario = usuarioAssinado(op);
		if ("autenticar".equals(nome)) {
			adicionar(retorno, "autenticado", "true");
		} else if ("listarContratos".equals(nome) || "listarContratosParaAnexarImagem".equals(nome)) {
			for (Element contrato : filhos(usuario, "contrato")) {
				copiar(retorno, "contratos", contrato, "medicoes");
			}
		} else if ("solicitarMedicao".equals(nome)) {
			Element contrato = contratoDoUsuario(usuario, texto(filho(op, "contrato"), "idContrato"));
			copiar(retorno, "contrato", contrato, null);
		} else if ("enviarMedicao".equals(nome) || "enviarMedicaoParcial".equals(nome)) {
			enviarMedicao(usuario, op, retorno, "enviarMedicaoParcial".equals(nome));
		} else if ("enviarImagem".equals(nome)) {
			enviarImagem(usuario, op, retorno);
		}
	}

	private void enviarMedicao(Element usuario, Element op, Element retorno, boolean parcial) throws Exception {
		Element enviado = filho(op, "contrato");
		Element contrato = contratoDoUsuario(usuario, texto(enviado, "idContrato"));
		List<Element> medicoesEnviadas = filhos(enviado, "medicoes");
		if (medicoesEnviadas.isEmpty()) {
			throw new ErroServico("Nenhuma medição informada para o contrato " + texto(contrato, "numero") + ".");
		}
		List<Element> medicoes = new ArrayList<Element>();
		for (Element medicaoEnviada : medicoesEnviadas) {
			medicoes.add(medicaoAberta(contrato, texto(medicaoEnviada, "numero")));
		}

		String protocolo = parcial ? null : novoProtocolo();
		int itens = 0;
		int segmentos = 0;
		StringBuilder numeros = new StringBuilder();
		for (Element medicaoEnviada : medicoesEnviadas) {
			Envio envio = new Envio();
			envio.parcial = parcial;
			envio.protocolo = protocolo;
			for (Element item : filhos(medicaoEnviada, "itensMedicao")) {
				String quantidade = texto(item, "quantidadeLiquida");
				envio.quantidades.put(texto(filho(item, "itemContrato"), "codigo") + "/"
						+ texto(filho(item, "itemServico"), "codigo"), quantidade);
				if (quantidade != null && Float.parseFloat(quantidade) > 0) {
					itens++;
				}
			}
			for (Element itemAvanco : filhos(medicaoEnviada, "itensAvancoFisico")) {
				for (Element planejamento : filhos(itemAvanco, "planejamentos")) {
					for (Element avanco : filhos(planejamento, "avancosFisicosMedicao")) {
						envio.segmentos.add(texto(planejamento, "codigoPlanejamento") + ": " + texto(avanco, "kmInicial")
								+ "-" + texto(avanco, "kmFinal") + " (" + texto(avanco, "situacao") + ")");
						segmentos++;
					}
				}
			}
			envios.put(texto(contrato, "idContrato") + "/" + texto(medicaoEnviada, "numero"), envio);
			numeros.append(numeros.length() > 0 ? ", " : "").append(texto(medicaoEnviada, "numero"));
		}
		System.out.println((parcial ? "enviarMedicaoParcial" : "enviarMedicao") + ": contrato " + texto(contrato, "numero")
				+ ", medição " + numeros + (parcial ? "" : ", protocolo " + protocolo));

		if (!parcial) {
			Element medicao = medicoes.get(0);
			recibo(retorno, usuario, contrato, protocolo, "Medição nº " + numeros,
					"Período de " + texto(medicao, "dataInicio") + " a " + texto(medicao, "dataTermino") + "; " + itens
							+ " item(ns) com quantidade informada; " + segmentos + " segmento(s) de avanço físico");
		}
	}

	private void enviarImagem(Element usuario, Element op, Element retorno) throws Exception {
		Element contrato = contratoDoUsuario(usuario, texto(op, "idContrato"));
		Element medicao = medicaoAberta(contrato, texto(op, "idMedicao"));
		Element imagem = filho(op, "imagem");
		String base64 = texto(imagem, "imagem");
		if (base64 == null) {
			throw new ErroServico("Imagem não informada.");
		}
		byte[] conteudo;
		try {
			conteudo = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new ErroServico("Conteúdo da imagem inválido.");
		}
		String hash = texto(imagem, "hash");
		if (!sha1(conteudo).equalsIgnoreCase(String.valueOf(hash))) {
			throw new ErroServico("O hash da imagem não confere com o conteúdo recebido.");
		}

		ImagemRecebida recebida = new ImagemRecebida();
		String nome = String.valueOf(texto(imagem, "nome"));
		recebida.nome = nome.substring(nome.lastIndexOf('/') + 1);
		recebida.hash = hash;
		recebida.hora = texto(imagem, "hora");
		recebida.conteudo = conteudo;
		recebida.protocolo = novoProtocolo();
		String chave = texto(contrato, "idContrato") + "/" + texto(medicao, "numero");
		if (!imagens.containsKey(chave)) {
			imagens.put(chave, new ArrayList<ImagemRecebida>());
		}
		imagens.get(chave).add(recebida);
		System.out.println("enviarImagem: contrato " + texto(contrato, "numero") + ", medição " + texto(medicao, "numero")
				+ ", " + recebida.nome + " (" + conteudo.length + " bytes), protocolo " + recebida.protocolo);

		recibo(retorno, usuario, contrato, recebida.protocolo, "Medição nº " + texto(medicao, "numero"),
				"Imagem " + recebida.nome + " (" + conteudo.length + " bytes) de " + texto(imagem, "data") + " "
						+ texto(imagem, "hora"));
	}

	private void recibo(Element retorno, Element usuario, Element contrato, String protocolo, String medicao, String dados) {
		Element recibo = adicionar(retorno, "recibo", null);
		adicionar(recibo, "unidadeFiscalizadora", texto(contrato, "unidadeFiscalizadora"));
		adicionar(recibo, "contratoFormatado", texto(contrato, "numero") + " - " + texto(contrato, "empresa"));
		adicionar(recibo, "medicaoFormatado", medicao);
		adicionar(recibo, "dadosMedicaoFormatado", dados);
		adicionar(recibo, "dataHoraFormatado", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
		adicionar(recibo, "usuarioResponsavel", texto(usuario, "nome"));
		adicionar(recibo, "protocoloEntrega", protocolo);
	}

	/** Ano e sequencial de seis dígitos, por exemplo 2025000001. */
	private String novoProtocolo() {
		return String.format("%d%06d", Calendar.getInstance().get(Calendar.YEAR), ++sequencialProtocolo);
	}

	private Element usuarioValido(Element op) throws ErroServico {
		Element usuario = filho(op, "usuario");
		String cpf = texto(usuario, "cpf");
		String senha = texto(usuario, "senha");
		for (Element cadastrado : filhos(dados, "usuario")) {
			if (texto(cadastrado, "cpf").equals(cpf) && texto(cadastrado, "senha").equalsIgnoreCase(String.valueOf(senha))) {
				return cadastrado;
			}
		}
		throw new ErroServico("Usuário ou senha inválidos.");
	}

	/** Confere a senha e a assinatura: a chave do dispositivo decifra assinatura em cpf-idDispositivo-dataHora. */
	private Element usuarioAssinado(Element op) throws ErroServico {
		Element usuario = usuarioValido(op);
		String cpf = texto(usuario, "cpf");
		String idDispositivo = texto(op, "idDispositivo");
		String chave = chaves.get(cpf + "|" + idDispositivo);
		if (chave == null) {
			throw new ErroServico("Assinatura inválida: dispositivo não registrado para o usuário.");
		}
		String decifrada;
		try {
			decifrada = CryptographyUtil.decryptString(chave, texto(op, "assinatura"));
		} catch (Exception e) {
			decifrada = null;
		}
		if (!(cpf + "-" + idDispositivo + "-" + texto(op, "dataHora")).equals(decifrada)) {
			throw new ErroServico("Assinatura inválida.");
		}
		return usuario;
	}

	private Element contratoDoUsuario(Element usuario, String idContrato) throws ErroServico {
		if (idContrato == null) {
			throw new ErroServico("Contrato não informado.");
		}
		for (Element contrato : filhos(usuario, "contrato")) {
			if (texto(contrato, "idContrato").equals(idContrato)) {
				return contrato;
			}
		}
		throw new ErroServico("Contrato " + idContrato + " não encontrado para o usuário.");
	}

	private Element medicaoAberta(Element contrato, String numero) throws ErroServico {
		if (numero == null) {
			throw new ErroServico("Medição não informada.");
		}
		for (Element medicao : filhos(contrato, "medicoes")) {
			if (texto(medicao, "numero").equals(numero)) {
				return medicao;
			}
		}
		throw new ErroServico("Medição " + numero + " não está aberta no contrato " + texto(contrato, "numero") + ".");
	}

	// ---- XML ----

	private static DocumentBuilder novoConstrutor() throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		DocumentBuilder construtor = fabrica.newDocumentBuilder();
		// Erros de análise vão só na exceção (e na falha SOAP), sem o aviso em System.err.
		construtor.setErrorHandler(new DefaultHandler());
		return construtor;
	}

	/** O primeiro elemento dentro de soapenv:Body. */
	private static Element lerOperacao(InputStream entrada) throws Exception {
		Element envelope = novoConstrutor().parse(entrada).getDocumentElement();
		Element corpo = filho(envelope, "Body");
		Element operacao = null;
		if (SOAPENV.equals(envelope.getNamespaceURI()) && "Envelope".equals(envelope.getLocalName()) && corpo != null) {
			for (Node no = corpo.getFirstChild(); no != null && operacao == null; no = no.getNextSibling()) {
				if (no instanceof Element) {
					operacao = (Element) no;
				}
			}
		}
		if (operacao == null) {
			throw new IllegalArgumentException("Requisição SOAP inválida: sem operação em soapenv:Body.");
		}
		return operacao;
	}

	/** Monta soapenv:Envelope/soapenv:Body/conteudo e devolve o elemento conteudo. */
	private static Element envelope(Document documento, String conteudo, String namespace) {
		Element envelope = documento.createElementNS(SOAPENV, "soapenv:Envelope");
		envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soapenv", SOAPENV);
		envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns", NAMESPACE);
		documento.appendChild(envelope);
		Element corpo = documento.createElementNS(SOAPENV, "soapenv:Body");
		envelope.appendChild(corpo);
		Element elemento = documento.createElementNS(namespace, conteudo);
		corpo.appendChild(elemento);
		return elemento;
	}

	private static byte[] falha(String mensagem) {
		try {
			Document documento = novoConstrutor().newDocument();
			Element fault = envelope(documento, "soapenv:Fault", SOAPENV);
			adicionar(fault, "faultcode", "soapenv:Server");
			adicionar(fault, "faultstring", mensagem);
			return escrever(documento);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] escrever(Document documento) throws Exception {
		Transformer transformador = TransformerFactory.newInstance().newTransformer();
		transformador.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		transformador.transform(new DOMSource(documento), new StreamResult(saida));
		return saida.toByteArray();
	}

	/** Inclui um elemento sem namespace; texto null dá um elemento vazio. */
	private static Element adicionar(Element pai, String nome, String texto) {
		Element elemento = pai.getOwnerDocument().createElementNS(null, nome);
		if (texto != null) {
			elemento.setTextContent(texto);
		}
		pai.appendChild(elemento);
		return elemento;
	}

	/** Copia origem para dentro de pai com o nome dado, sem espaços entre elementos e sem os filhos chamados exceto. */
	private static void copiar(Element pai, String nome, Element origem, String exceto) {
		Element copia = adicionar(pai, nome, null);
		for (Node no = origem.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element && !no.getLocalName().equals(exceto)) {
				copiar(copia, no.getLocalName(), (Element) no, null);
			} else if (no.getNodeType() == Node.TEXT_NODE && !no.getNodeValue().trim().isEmpty()) {
				copia.appendChild(copia.getOwnerDocument().createTextNode(no.getNodeValue()));
			}
		}
	}

	private static Element filho(Element pai, String nome) {
		List<Element> lista = filhos(pai, nome);
		return lista.isEmpty() ? null : lista.get(0);
	}

	private static List<Element> filhos(Element pai, String nome) {
		List<Element> lista = new ArrayList<Element>();
		if (pai != null) {
			for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
				if (no instanceof Element && nome.equals(no.getLocalName())) {
					lista.add((Element) no);
				}
			}
		}
		return lista;
	}

	/** Texto do filho com o nome dado; null se ele falta ou está vazio. */
	private static String texto(Element pai, String nome) {
		Element elemento = filho(pai, nome);
		String texto = elemento == null ? "" : elemento.getTextContent().trim();
		return texto.isEmpty() ? null : texto;
	}

	private static String sha1(byte[] conteudo) throws NoSuchAlgorithmException {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(conteudo)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
