package br.gov.tordetra.android.component.ws.client.soap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica uma classe do serviço disponibilizado via WSDL.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SOAPService {

	/**
	 * Namespace do serviço a ser acessado.
	 */
	public abstract String namespace() default "http://tempuri.org";
	
	/**
	 * Nome do serviço a ser invocado.
	 */
	public abstract String serviceName() default "";
	
	/**
	 * Interface que o WSDL expõe.
	 */
	public abstract String serviceInterface() default "";
	
	/**
	 * URL padrão de acesso ao serviço WS.
	 */
	public abstract String serverUrl() default "";
	
    /**
     * Timeout para invocação do serviço em milissegundos.
     */
    public abstract int timeout() default 60 * 1000;
    
}
