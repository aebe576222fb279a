/*
 * Collects the outcome of a web-service call as a list of service errors plus an optional thrown
 * exception, and turns them into one readable message. Errors enter only through addError, because
 * setErrors always throws. getErrorsString prefers the error descriptions and falls back to
 * exception text only when no description text was produced.
 */
package br.gov.tordetra.android.component.ws.client.bean;

import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPObject;
import br.gov.tordetra.android.component.ws.client.soap.annotation.SOAPProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SOAPObject
public class ResponseService implements Serializable {

	private static final long serialVersionUID = -157131132069759771L;

	private Throwable exception;
	
	@SOAPProperty(name = "errors")
	private List<ErroService> errors = new ArrayList<ErroService>();

	public boolean hasError() {
		// Because && binds tighter than ||, this is true when the list holds any entry or when an
		// exception is set.
		return errors != null && !errors.isEmpty() || exception != null;
	}

	public List<ErroService> getErrors() {
		return Collections.unmodifiableList(errors);
	}
	
	public String getErrorsString(){
		StringBuffer sb = new StringBuffer();
		if (this.hasError()) {
			for (ErroService erro : getErrors()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
	
				sb.append(erro.getDescricao());
			}
		}
			
		if (sb.length() == 0 && getException() != null) {
			sb.append("Erro de infraestrutura. Possível(eis) causa(s): \n");
			
			// Compares the exception's toString, which for an InvocationTargetException with no
			// message is just its class name.
			if (getException().toString().equalsIgnoreCase("java.lang.reflect.InvocationTargetException")) {
				sb.append("O servidor está indisponível no momento, tente mais tarde.\n");
			} else {
				sb.append("Erro não identificado \n");
			}
		}
		
		return sb.toString();
	}

	public void setErrors(List<ErroService> errors) {
		throw new UnsupportedOperationException(
				"Utilizar a operação addError() para incluir erros individualmente.");
	}

	public void addError(ErroService erro) {
		this.errors.add(erro);
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
