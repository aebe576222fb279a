/*
 * Exercises the local model after a reservation fetched from the in-process stub server. Before
 * each test the server starts and the fixed CPF and password are registered. Each test then
 * reserves one or more contracts and checks the stored tree, cascade removal, derived quantities,
 * key generation, status queries or password checks. The server stops after each test. Expected
 * ids and values, such as measurement 8 of contract 101 and plan ids starting with 71, come from
 * the fixture data.
 */
package br.gov.sydenia.siesc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.sydenia.siesc.ApoioTeste;
import br.gov.sydenia.siesc.model.enums.FormaCalculo;
import br.gov.sydenia.siesc.model.enums.SituacaoAvanco;
import br.gov.sydenia.siesc.model.enums.Status;
import br.gov.sydenia.siesc.stub.ServidorSIESC;
import br.gov.sydenia.siesc.view.format.SimpleDateFormat;

import java.util.List;

import org.alienlabs.aliendroid.activerecord.Model;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * As regras do modelo local, pelas classes de model/ como o aplicativo as usa, sobre a
 * medição reservada do serviço substituto (stubs/siesc-ws/dados.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class MedicaoTest {

	private ServidorSIESC servidor;

	@Before
	public void registrarDispositivo() throws Exception {
		// The order matters: the server must be running and ws.url set before registrar calls
		// registrarDispositivo.
		servidor = ApoioTeste.iniciarServidor();
		ApoioTeste.registrar(ApoioTeste.CPF, ApoioTeste.SENHA);
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	@Test
	public void medicaoReservadaGravadaComItensEArvoreDeAvanco() throws Exception {
		// The reservation saves the contract and its measurement as PENDENTE and recalculates the
		// derived items, so everything below is read back from storage.
		ApoioTeste.reservar(101L);

		Medicao medicao = Medicao.load(101L, 8);
		assertEquals(Status.PENDENTE, medicao.status);
		assertEquals("01/11/2025", SimpleDateFormat.format(medicao.dataInicio));
		assertEquals("00 00412/2023", medicao.getContrato().numero);

		List<ItemMedicao> itens = medicao.getItensMedicao();
		assertEquals(7, itens.size());
		List<ItemMedicao> derivados = ItemMedicao.findItensDerivadosByMedicao(medicao);
		assertEquals(1, derivados.size());
		assertEquals(50203L, derivados.get(0).idItemServico);
		List<ItemMedicao> bases = ItemDerivado.findItensBaseByItemDerivado(derivados.get(0));
		assertEquals(1, bases.size());
		assertEquals(50202L, bases.get(0).idItemServico);
		assertEquals(7101L, bases.get(0).idItemAvanco);

		List<ItemAvanco> itensAvanco = medicao.getItensAvanco();
		assertEquals(2, itensAvanco.size());
		assertEquals(4, Planejamento.findByMedicao(medicao).size());
		// The plan is loaded by its fixture id to walk the tree downward: plan to advance item,
		// ranges, earlier executions and measured segments.
		Planejamento pistaDireita = Planejamento.load(710101L);
		assertEquals("Pista direita", pistaDireita.detalhe);
		assertEquals(FormaCalculo.EXTENSAO, pistaDireita.getItemAvanco().formaCalculo);
		assertEquals(1, pistaDireita.getTrechos().size());
		assertEquals(97.5f, pistaDireita.getTrechos().get(0).getKmFinal(), 0.001f);
		List<ExecucaoAnterior> anteriores = pistaDireita.getExecucoesAnteriores();
		assertEquals(2, anteriores.size());
		assertEquals(2, anteriores.get(1).seqExecucao);
		assertEquals(86.4f, anteriores.get(1).getKmInicial(), 0.001f);
		List<ItemAvancoMedicao> avancos = pistaDireita.getMedicoesItemAvanco();
		assertEquals(1, avancos.size());
		assertEquals(SituacaoAvanco.ATACADO, avancos.get(0).situacao);
		// The segment from 91.5 to 93.0 is formatted with comma decimals and two places, joined by
		// a hyphen.
		assertEquals("91,50-93,00", avancos.get(0).getSegmentoFormatado());
		assertEquals("Frente de serviço em andamento", avancos.get(0).observacao);
		assertEquals(2, Trecho.findByPlanejamento(710103L).size());
	}

	@Test
	public void removerEmCascataApagaTodoOContrato() throws Exception {
		// Two contracts are reserved so the test can show that removing one leaves the other
		// whole.
		Medicao medicao = ApoioTeste.reservar(101L);
		ApoioTeste.reservar(102L);
		// uma medição anterior do mesmo contrato e uma imagem
		Medicao anterior = new Medicao();
		anterior.idContrato = 101L;
		anterior.numMedicao = 7;
		anterior.status = Status.ENVIADA;
		anterior.save();
		Imagem imagem = new Imagem("foto.jpg");
		imagem.idContrato = 101L;
		imagem.numMedicao = 8;
		imagem.seqImagem = 1;
		imagem.status = Status.PENDENTE;
		imagem.save();

		// Only measurement 8 is passed, yet measurement 7 goes too, so removal covers every
		// measurement of contract 101 together with its items, links, plans and images.
		Medicao.removerEmCascata(medicao);

		assertNull(Medicao.load(101L, 8));
		assertNull(Medicao.load(101L, 7));
		assertEquals(0, Model.count(ItemMedicao.class, "idContrato = ?", "101"));
		// Derived links are checked through derived contract item 10102.
		assertEquals(0, Model.count(ItemDerivado.class, "idItemContratoDerivado = ?", "10102"));
		assertEquals(0, Model.count(ItemAvanco.class, "idContrato = ?", "101"));
		assertEquals(0, Model.count(Planejamento.class, "idContrato = ?", "101"));
		// These rows are counted over the plan id range 710000 to 719999, which holds the plan ids
		// of contract 101 in the fixture.
		assertEquals(0, Model.count(Trecho.class, "idPlanejamento BETWEEN ? AND ?", "710000", "719999"));
		assertEquals(0, Model.count(ExecucaoAnterior.class, "idPlanejamento BETWEEN ? AND ?", "710000", "719999"));
		assertEquals(0, Model.count(ItemAvancoMedicao.class, "idPlanejamento BETWEEN ? AND ?", "710000", "719999"));
		assertEquals(0, Model.count(Imagem.class, "idContrato = ?", "101"));

		// o outro contrato fica inteiro
		Medicao outra = Medicao.load(102L, 3);
		// Contract 102 keeps measurement 3 with its 5 items, 2 links, 3 plans and their rows.
		assertEquals(5, outra.getItensMedicao().size());
		assertEquals(2, Model.count(ItemDerivado.class, "idItemContratoDerivado = ?", "10201"));
		assertEquals(3, Planejamento.findByMedicao(outra).size());
		assertEquals(1, Model.count(ItemAvancoMedicao.class, "idPlanejamento = ?", "720201"));
		assertEquals(1, Model.count(ExecucaoAnterior.class, "idPlanejamento = ?", "720101"));
	}

	@Test
	public void itemDerivadoSomaAsQuantidadesDosItensBase() throws Exception {
		Medicao medicao = ApoioTeste.reservar(102L);
		// como a tela de quantidades: grava as quantidades dos itens base (10201: 50501 e 50502)
		for (ItemMedicao item : ItemMedicao.findByMedicao(medicao)) {
			if (item.idItemServico == 50501L || item.idItemServico == 50502L) {
				// Base 50501 gets 12.5 and 50502 gets 3. recalcularValores runs before save, so
				// each item's own values follow its new quantity.
				item.qtdAtual = item.idItemServico == 50501L ? 12.5f : 3f;
				item.recalcularValores();
				item.save();
			}
		}

		// The call returns true here. Derived item 50503 sums its bases: 12.5 + 3 = 15.5, valorPI
		// = 15.5 × 36.75 = 569.625, and valorReajust = 569.625 × 1.0315 ≈ 587.57.
		assertTrue(ItemDerivado.recalcularItensDerivadosParaMedicao(medicao));
		// The first item of the measurement is used as a base of the derived item; the
		// null-quantity step further down shows that it is 50501.
		ItemMedicao transporte = ItemDerivado.findItensDerivadosByItemBase(ItemMedicao.findByMedicao(medicao).get(0)).get(0);
		assertEquals(50503L, transporte.idItemServico);
		assertEquals(15.5f, transporte.qtdAtual, 0.001f);
		assertEquals(15.5f * 36.75f, transporte.valorPI, 0.01f);
		assertEquals(15.5f * 36.75f * 1.0315f, transporte.valorReajust, 0.01f);

		// o mesmo item base numa medição anterior do contrato não soma
		ItemMedicao anterior = ItemMedicao.findByMedicao(medicao).get(0);
		// Clearing _id makes save write a new row, a copy of the base under the previous
		// measurement number.
		anterior._id = null;
		anterior.numMedicao = medicao.numMedicao - 1;
		anterior.save();
		ItemDerivado.recalcularItensDerivadosParaMedicao(medicao);
		// The result stays 15.5, so only bases of the same measurement are summed.
		assertEquals(15.5f, ItemDerivado.findItensDerivadosByItemBase(ItemMedicao.findByMedicao(medicao).get(0)).get(0).qtdAtual, 0.001f);

		// uma base sem quantidade não soma
		ItemMedicao tapaBuraco = ItemMedicao.findByMedicao(medicao).get(0);
		tapaBuraco.qtdAtual = null;
		tapaBuraco.save();
		ItemDerivado.recalcularItensDerivadosParaMedicao(medicao);
		transporte = ItemDerivado.findItensDerivadosByItemBase(tapaBuraco).get(0);
		// With 50501 emptied, the sum falls from 15.5 to 3, which is 50502 alone; a null quantity
		// adds nothing.
		assertEquals(3f, transporte.qtdAtual, 0.001f);
	}

	@Test
	public void itemAvancoMedicaoGeraChavePorPlanejamento() throws Exception {
		ApoioTeste.reservar(101L);
		// The key is the plan id times 1000 plus a sequence, so the fixture segment gets 710101 ×
		// 1000 + 1 = 710101001.
		assertEquals(710101001L, ItemAvancoMedicao.findFirstByPlanejamento(710101L).idItemAvancoMedicao);

		ItemAvancoMedicao segundo = novoSegmento(710101L, 93f, 95f);
		ItemAvancoMedicao terceiro = novoSegmento(710101L, 95f, 96f);
		assertEquals(710101002L, segundo.idItemAvancoMedicao);
		assertEquals(710101003L, terceiro.idItemAvancoMedicao);
		// Sequences are kept per plan, so plan 710102 starts again at 001.
		assertEquals(710102001L, novoSegmento(710102L, 90f, 91f).idItemAvancoMedicao);

		// salvar de novo mantém a chave; a seguinte vem da maior existente
		segundo.kmFinal = 94f;
		segundo.save();
		assertEquals(710101002L, segundo.idItemAvancoMedicao);
		terceiro.delete();
		// After 003 is deleted, the highest key left ends in 002, so the new key is 710101003 and
		// the plan holds 001, 002 and 003.
		assertEquals(710101003L, novoSegmento(710101L, 94f, 95f).idItemAvancoMedicao);
		assertEquals(3, Model.count(ItemAvancoMedicao.class, "idPlanejamento = ?", "710101"));
	}

	@Test
	public void medicoesPorStatus() throws Exception {
		// The contracts are reserved in the order 103, 101, 102, yet the pending list below comes
		// back as 101 then 103.
		ApoioTeste.reservar(103L);
		ApoioTeste.reservar(101L);
		Medicao enviada = ApoioTeste.reservar(102L);
		enviada.status = Status.ENVIADA;
		enviada.save();

		List<Medicao> pendentes = Medicao.findByStatus(Status.PENDENTE);
		assertEquals(2, pendentes.size());
		assertEquals(101L, pendentes.get(0).idContrato);
		assertEquals(103L, pendentes.get(1).idContrato);
		// findAllPendentes must return the same list, in the same order, as
		// findByStatus(PENDENTE).
		assertEquals(pendentes, Medicao.findAllPendentes());
		assertEquals(102L, Medicao.findByStatus(Status.ENVIADA).get(0).idContrato);
		// No measurement is DISPONIBILIZADA, so the query gives an empty list rather than null.
		assertTrue(Medicao.findByStatus(Status.DISPONIBILIZADA).isEmpty());
		// gravado pelo ordinal
		assertEquals(1, Model.count(Medicao.class, "status = ?", String.valueOf(Status.ENVIADA.ordinal())));
	}

	@Test
	public void usuarioVerificaSenha() {
		// This works right after @Before because registrar saved this user; a wrong password and
		// an unknown CPF both give false.
		assertTrue(Usuario.verificarSenha(ApoioTeste.CPF, ApoioTeste.SENHA));
		assertFalse(Usuario.verificarSenha(ApoioTeste.CPF, "senha124"));
		assertFalse(Usuario.verificarSenha("22222222222", ApoioTeste.SENHA));
		// id e senha ficam gravados como hash, não em claro
		assertEquals(Usuario.hash(ApoioTeste.SENHA), Usuario.load(ApoioTeste.CPF).getSenha());
		assertFalse(ApoioTeste.SENHA.equals(Usuario.load(ApoioTeste.CPF).getSenha()));
	}

	/**
	 * Builds and saves a segment under the given plan with advance item 7101 and status EXECUTADO.
	 * Callers read the key only after save, which assigns it.
	 */
	private static ItemAvancoMedicao novoSegmento(long idPlanejamento, float kmInicial, float kmFinal) {
		ItemAvancoMedicao segmento = new ItemAvancoMedicao();
		segmento.idPlanejamento = idPlanejamento;
		segmento.idItemAvanco = 7101L;
		segmento.kmInicial = kmInicial;
		segmento.kmFinal = kmFinal;
		segmento.situacao = SituacaoAvanco.EXECUTADO;
		segmento.save();
		return segmento;
	}
}
