/*
 * Converts a web-service Trecho bean into the local Trecho model. It copies the initial and final
 * km and takes the planning id from the first id passed in, and callers reach it through one
 * shared instance.
 */
package br.gov.sydenia.siesc.integration;

import br.gov.sydenia.siesc.model.Trecho;

public class TrechoConverter extends AbstractConverter<Trecho, br.gov.tordetra.sunce.dnit.siesc.ws.bean.Trecho> {

    private static TrechoConverter instance = null;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TrechoConverter getInstance() {
        if (instance == null) {
            instance = new TrechoConverter();
        }
        return instance;
    }
    
    private TrechoConverter() {
        
    }

    @Override
    protected Trecho construirModelo(
            br.gov.tordetra.sunce.dnit.siesc.ws.bean.Trecho vo, long ... ids) {
        Trecho modelo = new Trecho();
        // At least one id must be passed; with none, reading ids[0] throws
        // ArrayIndexOutOfBoundsException.
        modelo.idPlanejamento = ids[0];
        modelo.setKmInicial(vo.getKmInicial());
        modelo.setKmFinal(vo.getKmFinal());
        return modelo;
    }

    @Override
    protected br.gov.tordetra.sunce.dnit.siesc.ws.bean.Trecho construirVO(Trecho modelo) {
        br.gov.tordetra.sunce.dnit.siesc.ws.bean.Trecho vo = new br.gov.tordetra.sunce.dnit.siesc.ws.bean.Trecho();
        return vo;
    }

}
