package br.gov.tordetra.android.component.ws.client.soap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica uma propriedade de um objeto acessível por meio de web-service.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SOAPProperty {

    /**
     * Kind of mapped value. A property that declares no type counts as Primitive.
     */
    public static enum Type {
        Primitive,
        PrimitiveArray,
        Complex;
    }
    
    /**
     * Informa o nome do campo configurado pela aplicação que será gerado no XML.
     */
    public abstract String name() default "";
    
    /**
     * Indica o tipo de propriedade que está sendo mapeada.
     */
    public abstract Type type() default Type.Primitive;
}
