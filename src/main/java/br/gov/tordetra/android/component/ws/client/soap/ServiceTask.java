package br.gov.tordetra.android.component.ws.client.soap;

import android.os.AsyncTask;

import br.gov.tordetra.android.component.ws.client.bean.ResponseService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPService;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPServiceOperation;
import br.gov.tordetra.android.component.ws.client.soap.parser.NullParser;
import br.gov.tordetra.android.component.ws.client.soap.parser.Parser;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Invoca em segundo plano uma operação SOAP 1.1 descrita pelas anotações da interface de serviço
 * (SOAPService e SOAPServiceOperation) e devolve a resposta no tipo de retorno do método.
 * Falhas (fault, erro HTTP, erro de comunicação, XML inválido) voltam como um ResponseService
 * com a exceção preenchida.
 */
public class ServiceTask<Params, Progress, Result, Service> extends AsyncTask<Params, Progress, Result> {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String method;

	private Class<?> clazz;

	public ServiceTask() {
		super();
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Result doInBackground(Params... params) {
		if (isCancelled()) {
			return null;
		}
		Object[] args = params != null ? params : new Object[0];
		Method operacao = null;
		try {
			operacao = localizarOperacao(clazz, method, args.length);
			return (Result) invocar(clazz, operacao, args);
		} catch (IOException e) {
			// Falha de comunicação com o servidor: chega à tela como indisponibilidade do servidor.
			return (Result) respostaComErro(operacao, new InvocationTargetException(e));
		} catch (Exception e) {
			return (Result) respostaComErro(operacao, e);
		}
	}

	/**
	 * Método da interface com o nome informado e a quantidade de parâmetros recebida.
	 */
	private static Method localizarOperacao(Class<?> servico, String nome, int quantidade) throws NoSuchMethodException {
		for (Method metodo : servico.getMethods()) {
			if (metodo.getName().equals(nome) && metodo.getParameterTypes().length == quantidade) {
				return metodo;
			}
		}
		throw new NoSuchMethodException(servico.getName() + "." + nome + " com " + quantidade + " parâmetro(s)");
	}

	private static Object invocar(Class<?> servico, Method operacao, Object[] args) throws Exception {
		SOAPService soapService = servico.getAnnotation(SOAPService.class);
		SOAPServiceOperation soapOperacao = operacao.getAnnotation(SOAPServiceOperation.class);

		String xml = montarRequisicao(soapService.namespace(), soapOperacao.name(), soapOperacao.parameterNames(), args);
		Element retorno = enviar(urlServico(soapService), soapService.namespace() + soapOperacao.name(),
				soapService.timeout(), xml);

		if (soapOperacao.parser() != NullParser.class) {
			Parser parser = soapOperacao.parser().getDeclaredConstructor().newInstance();
			return parser.parse(paraContainer(retorno));
		}

		Object resposta = operacao.getReturnType().getDeclaredConstructor().newInstance();
		if (retorno != null) {
			preencher(resposta, retorno);
		}
		return resposta;
	}

	/**
	 * Resposta do tipo de retorno da operação (ou um ResponseService simples) com a exceção.
	 */
	private static ResponseService respostaComErro(Method operacao, Exception erro) {
		ResponseService resposta;
		try {
			resposta = (ResponseService) operacao.getReturnType().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			resposta = new ResponseService();
		}
		resposta.setException(erro);
		return resposta;
	}

	/**
	 * A propriedade de sistema ws.url, quando informada, substitui o serverUrl da anotação.
	 */
	private static String urlServico(SOAPService soapService) {
		String base = System.getProperty("ws.url");
		if (base == null || base.length() == 0) {
			base = soapService.serverUrl();
		}
		return base + "/" + soapService.serviceName();
	}

	private static String montarRequisicao(String namespace, String operacao, String[] nomes, Object[] args)
			throws IllegalAccessException {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENV)
				.append("\" xmlns:ns=\"").append(escapar(namespace)).append("\">");
		xml.append("<soapenv:Body><ns:").append(operacao).append('>');
		for (int i = 0; i < nomes.length; i++) {
			escreverValor(xml, nomes[i], i < args.length ? args[i] : null);
		}
		xml.append("</ns:").append(operacao).append("></soapenv:Body></soapenv:Envelope>");
		return xml.toString();
	}

	/**
	 * Nulo vira elemento vazio; lista repete o elemento por item; bean @SOAPObject vira elemento
	 * com um filho por @SOAPProperty; o resto vai como texto (toString).
	 */
	private static void escreverValor(StringBuilder xml, String nome, Object valor) throws IllegalAccessException {
		if (valor instanceof List) {
			for (Object item : (List<?>) valor) {
				escreverValor(xml, nome, item);
			}
		} else if (valor == null) {
			xml.append('<').append(nome).append("/>");
		} else if (valor.getClass().isAnnotationPresent(SOAPObject.class)) {
			xml.append('<').append(nome).append('>');
			for (Map.Entry<String, Field> campo : camposSOAP(valor.getClass()).entrySet()) {
				Object valorCampo = campo.getValue().get(valor);
				if (valorCampo != null || !List.class.isAssignableFrom(campo.getValue().getType())) {
					escreverValor(xml, campo.getKey(), valorCampo);
				}
			}
			xml.append("</").append(nome).append('>');
		} else {
			xml.append('<').append(nome).append('>').append(escapar(valor.toString()))
					.append("</").append(nome).append('>');
		}
	}

	private static String escapar(String texto) {
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Envia a requisição e devolve o elemento return da resposta (null se não houver).
	 * Lança exceção com a faultstring para um SOAP Fault e IOException para outro erro HTTP.
	 */
	private static Element enviar(String url, String soapAction, int timeout, String xml) throws Exception {
		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setConnectTimeout(timeout);
			conexao.setReadTimeout(timeout);
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conexao.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			byte[] corpo = xml.getBytes("UTF-8");
			conexao.setFixedLengthStreamingMode(corpo.length);
			OutputStream saida = conexao.getOutputStream();
			try {
				saida.write(corpo);
			} finally {
				saida.close();
			}

			int status = conexao.getResponseCode();
			InputStream entrada = status < HttpURLConnection.HTTP_BAD_REQUEST ? conexao.getInputStream() : conexao.getErrorStream();
			Element body = null;
			if (entrada != null) {
				try {
					body = lerBody(entrada);
				} catch (SAXException e) {
					// Corpo de um erro HTTP que não é XML: vale o erro HTTP abaixo.
					if (status == HttpURLConnection.HTTP_OK) {
						throw e;
					}
				} finally {
					entrada.close();
				}
			}

			Element conteudo = body != null ? primeiroFilho(body, null) : null;
			if (conteudo != null && "Fault".equals(conteudo.getLocalName())) {
				Element faultstring = primeiroFilho(conteudo, "faultstring");
				throw new Exception(faultstring != null ? faultstring.getTextContent() : "SOAP Fault");
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " " + conexao.getResponseMessage());
			}
			if (body == null) {
				throw new IOException("Resposta sem soapenv:Body");
			}
			return conteudo != null ? primeiroFilho(conteudo, "return") : null;
		} finally {
			conexao.disconnect();
		}
	}

	private static Element lerBody(InputStream entrada) throws Exception {
		DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
		fabrica.setNamespaceAware(true);
		DocumentBuilder leitor = fabrica.newDocumentBuilder();
		// Só lança a exceção, sem imprimir o erro em System.err.
		leitor.setErrorHandler(new DefaultHandler());
		Document documento = leitor.parse(entrada);
		Element envelope = documento.getDocumentElement();
		return "Envelope".equals(envelope.getLocalName()) ? primeiroFilho(envelope, "Body") : null;
	}

	private static List<Element> filhos(Element elemento) {
		List<Element> filhos = new ArrayList<Element>();
		for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no.getNodeType() == Node.ELEMENT_NODE) {
				filhos.add((Element) no);
			}
		}
		return filhos;
	}

	/**
	 * Primeiro filho com o nome local informado (qualquer um, se nome for null).
	 */
	private static Element primeiroFilho(Element elemento, String nome) {
		for (Element filho : filhos(elemento)) {
			if (nome == null || nome.equals(filho.getLocalName())) {
				return filho;
			}
		}
		return null;
	}

	/**
	 * Container entregue a um Parser: SoapPrimitive para elemento só com texto, AttributeContainer
	 * com os filhos para os demais.
	 */
	private static AttributeContainer paraContainer(Element elemento) {
		if (elemento == null) {
			return null;
		}
		List<Element> filhos = filhos(elemento);
		if (filhos.isEmpty()) {
			return new SoapPrimitive(elemento.getNamespaceURI(), elemento.getLocalName(), elemento.getTextContent());
		}
		AttributeContainer container = new AttributeContainer();
		for (Element filho : filhos) {
			container.addAttribute(filho.getLocalName(), paraContainer(filho));
		}
		return container;
	}

	/**
	 * Campos com @SOAPProperty da classe e das superclasses, por nome, na ordem de declaração
	 * (superclasses primeiro).
	 */
	private static Map<String, Field> camposSOAP(Class<?> classe) {
		List<Class<?>> hierarquia = new ArrayList<Class<?>>();
		for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
			hierarquia.add(0, c);
		}
		Map<String, Field> campos = new LinkedHashMap<String, Field>();
		for (Class<?> c : hierarquia) {
			for (Field campo : c.getDeclaredFields()) {
				SOAPProperty propriedade = campo.getAnnotation(SOAPProperty.class);
				if (propriedade != null) {
					campo.setAccessible(true);
					campos.put(propriedade.name(), campo);
				}
			}
		}
		return campos;
	}

	/**
	 * Preenche os campos @SOAPProperty do bean com os filhos do elemento de mesmo nome; lista
	 * recebe um item por elemento repetido; elementos desconhecidos são ignorados.
	 */
	@SuppressWarnings("unchecked")
	private static void preencher(Object bean, Element elemento) throws Exception {
		Map<String, Field> campos = camposSOAP(bean.getClass());
		for (Element filho : filhos(elemento)) {
			Field campo = campos.get(filho.getLocalName());
			if (campo == null) {
				continue;
			}
			if (List.class.isAssignableFrom(campo.getType())) {
				List<Object> lista = (List<Object>) campo.get(bean);
				if (lista == null) {
					lista = new ArrayList<Object>();
					campo.set(bean, lista);
				}
				Class<?> tipoItem = (Class<?>) ((ParameterizedType) campo.getGenericType()).getActualTypeArguments()[0];
				lista.add(converter(tipoItem, filho));
			} else {
				Object valor = converter(campo.getType(), filho);
				if (valor != null || !campo.getType().isPrimitive()) {
					campo.set(bean, valor);
				}
			}
		}
	}

	/**
	 * Valor do elemento no tipo informado; elemento vazio (sem texto nem filhos) dá null.
	 */
	private static Object converter(Class<?> tipo, Element elemento) throws Exception {
		String texto = elemento.getTextContent();
		if (texto.length() == 0 && filhos(elemento).isEmpty()) {
			return null;
		}
		if (tipo.isAnnotationPresent(SOAPObject.class)) {
			Constructor<?> construtor = tipo.getDeclaredConstructor();
			construtor.setAccessible(true);
			Object bean = construtor.newInstance();
			preencher(bean, elemento);
			return bean;
		}
		if (tipo == String.class) {
			return texto;
		}
		texto = texto.trim();
		if (tipo == Integer.class || tipo == int.class) {
			return Integer.valueOf(texto);
		} else if (tipo == Long.class || tipo == long.class) {
			return Long.valueOf(texto);
		} else if (tipo == Float.class || tipo == float.class) {
			return Float.valueOf(texto);
		} else if (tipo == Double.class || tipo == double.class) {
			return Double.valueOf(texto);
		} else if (tipo == Boolean.class || tipo == boolean.class) {
			return Boolean.valueOf(texto);
		} else if (tipo == Short.class || tipo == short.class) {
			return Short.valueOf(texto);
		}
		return null;
	}
}
