/*
 * Checks TrechoPlanejamentoUtil.calculaQuantidadeAcumulada, a static method that takes a list of
 * TrechoPlanejamento segments and returns a numeric total, read here through floatValue. Each case
 * builds ItemAvancoMedicao objects and sets their kmInicial and kmFinal bounds. It puts them in a
 * list and compares the returned total with a union length worked out by hand. The first test runs
 * many cases one after another on a single shared list, so each case relies on the clear call
 * before it. The second test builds a fresh list with the trechos helper, which turns a flat array
 * of km values into segments in the order given.
 */
package br.gov.sydenia.siesc.util;

import br.gov.sydenia.siesc.model.ItemAvancoMedicao;
import br.gov.sydenia.siesc.model.TrechoPlanejamento;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Extends the JUnit 3 TestCase, so the runner finds the test methods by their public void "test"
 * prefix and needs no annotations. No setUp or tearDown is defined, and all data is built inside
 * each method.
 */
public class TrechoPlanejamentoUtilTest extends TestCase {

	/**
	 * Each case checks that the result is the total length of the union of the [kmInicial,
	 * kmFinal] ranges. Ranges that overlap or touch count once, and gaps between them add nothing.
	 * Whole-number km values add up exactly in float, so those cases use a delta of 0.
	 */
	public void testCalculaQuantidadeAcumulada() {

		// The list is typed as TrechoPlanejamento but holds ItemAvancoMedicao instances. It is
		// cleared and reused between cases, so each assertion sees only the ranges added since the
		// last clear.
		List<TrechoPlanejamento> trechos = new ArrayList<>();

		// The first group sets _id as a field on every item but t7. Its three clusters cover three
		// kinds of overlap at once: a partial overlap, a touching end, and two ranges with the
		// same end.
		ItemAvancoMedicao t1 = new ItemAvancoMedicao();
		t1._id = 1;
		t1.setKmInicial(0f);
		t1.setKmFinal(5f);
		trechos.add(t1);

		ItemAvancoMedicao t2 = new ItemAvancoMedicao();
		t2._id = 2;
		t2.setKmInicial(2f);
		t2.setKmFinal(7f);
		trechos.add(t2);

		ItemAvancoMedicao t3 = new ItemAvancoMedicao();
		t3._id = 3;
		t3.setKmInicial(5f);
		t3.setKmFinal(7f);
		trechos.add(t3);

		// [10,15] and [12,20] form a second cluster. It is separated from [0,7] by a 3 km gap that
		// must not be counted.
		ItemAvancoMedicao t4 = new ItemAvancoMedicao();
		t4._id = 4;
		t4.setKmInicial(10f);
		t4.setKmFinal(15f);
		trechos.add(t4);

		ItemAvancoMedicao t5 = new ItemAvancoMedicao();
		t5._id = 5;
		t5.setKmInicial(12f);
		t5.setKmFinal(20f);
		trechos.add(t5);

		ItemAvancoMedicao t6 = new ItemAvancoMedicao();
		t6._id = 6;
		t6.setKmInicial(25f);
		t6.setKmFinal(30f);
		trechos.add(t6);

		ItemAvancoMedicao t7 = new ItemAvancoMedicao();
		t7.setKmInicial(27f);
		t7.setKmFinal(30f);
		trechos.add(t7);

		// [0,5], [2,7] and [5,7] merge into [0,7] = 7. [10,15] and [12,20] merge into [10,20] =
		// 10. [25,30] and [27,30] give 5. So 7 + 10 + 5 = 22. t7 has no _id set, and the expected
		// total still follows from the km bounds alone.
		assertEquals(22.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		// Without this clear, the next assertion would also count the first group's 22 km and
		// fail.
		trechos.clear();

		ItemAvancoMedicao e1 = new ItemAvancoMedicao();
		e1.setKmInicial(5f);
		e1.setKmFinal(18f);
		trechos.add(e1);

		ItemAvancoMedicao e2 = new ItemAvancoMedicao();
		e2.setKmInicial(30f);
		e2.setKmFinal(40f);
		trechos.add(e2);

		ItemAvancoMedicao e3 = new ItemAvancoMedicao();
		e3.setKmInicial(98f);
		e3.setKmFinal(102f);
		trechos.add(e3);

		// Three ranges with no overlap at all: [5,18] = 13, [30,40] = 10 and [98,102] = 4 give 13
		// + 10 + 4 = 27.
		assertEquals(27.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao a1 = new ItemAvancoMedicao();
		a1.setKmInicial(1f);
		a1.setKmFinal(3f);
		trechos.add(a1);

		ItemAvancoMedicao a2 = new ItemAvancoMedicao();
		a2.setKmInicial(5f);
		a2.setKmFinal(8f);
		trechos.add(a2);

		// [1,3] = 2 and [5,8] = 3 are separated by the 1 km gap from 3 to 5, which adds nothing,
		// so the total is 5.
		assertEquals(5.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao b1 = new ItemAvancoMedicao();
		b1.setKmInicial(1f);
		b1.setKmFinal(3f);
		trechos.add(b1);

		ItemAvancoMedicao b2 = new ItemAvancoMedicao();
		b2.setKmInicial(3f);
		b2.setKmFinal(8f);
		trechos.add(b2);

		// [1,3] and [3,8] share only the point 3. That point adds no length, so the total is 2 + 5
		// = 7.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao c1 = new ItemAvancoMedicao();
		c1.setKmInicial(1f);
		c1.setKmFinal(3f);
		trechos.add(c1);

		ItemAvancoMedicao c2 = new ItemAvancoMedicao();
		c2.setKmInicial(2f);
		c2.setKmFinal(8f);
		trechos.add(c2);

		// [1,3] and [2,8] overlap on [2,3]. That shared km is counted once, and the union [1,8]
		// gives 7 rather than 2 + 6 = 8.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao d1 = new ItemAvancoMedicao();
		d1.setKmInicial(1f);
		d1.setKmFinal(3f);
		trechos.add(d1);

		ItemAvancoMedicao d2 = new ItemAvancoMedicao();
		d2.setKmInicial(1f);
		d2.setKmFinal(8f);
		trechos.add(d2);

		// Both ranges start at 1, and the second one reaches further. The union is the longer
		// range [1,8] = 7, not 2 + 7 = 9.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao f1 = new ItemAvancoMedicao();
		f1.setKmInicial(1f);
		f1.setKmFinal(8f);
		trechos.add(f1);

		ItemAvancoMedicao f2 = new ItemAvancoMedicao();
		f2.setKmInicial(2f);
		f2.setKmFinal(4f);
		trechos.add(f2);

		// [2,4] lies inside [1,8] and adds nothing to the 7.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao g1 = new ItemAvancoMedicao();
		g1.setKmInicial(1f);
		g1.setKmFinal(8f);
		trechos.add(g1);

		ItemAvancoMedicao g2 = new ItemAvancoMedicao();
		g2.setKmInicial(3f);
		g2.setKmFinal(8f);
		trechos.add(g2);

		// Both ranges end at 8, and the second one starts inside the first. The union is still
		// [1,8] = 7, not 7 + 5 = 12.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao h1 = new ItemAvancoMedicao();
		h1.setKmInicial(1f);
		h1.setKmFinal(8f);
		trechos.add(h1);

		ItemAvancoMedicao h2 = new ItemAvancoMedicao();
		h2.setKmInicial(1f);
		h2.setKmFinal(8f);
		trechos.add(h2);

		// Identical ranges count once, giving 7, not 14.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao j1 = new ItemAvancoMedicao();
		j1.setKmInicial(5f);
		j1.setKmFinal(8f);
		trechos.add(j1);

		ItemAvancoMedicao j2 = new ItemAvancoMedicao();
		j2.setKmInicial(1f);
		j2.setKmFinal(3f);
		trechos.add(j2);

		// The later range is listed first here. [1,3] + [5,8] = 2 + 3 = 5, so the total must not
		// depend on input order.
		assertEquals(5.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao l1 = new ItemAvancoMedicao();
		l1.setKmInicial(1f);
		l1.setKmFinal(8f);
		trechos.add(l1);

		ItemAvancoMedicao l2 = new ItemAvancoMedicao();
		l2.setKmInicial(1f);
		l2.setKmFinal(3f);
		trechos.add(l2);

		// The mirror of the equal-start case above, with the longer range listed first. [1,3] adds
		// nothing to [1,8] = 7.
		assertEquals(7.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao m1 = new ItemAvancoMedicao();
		m1.setKmInicial(0f);
		m1.setKmFinal(3f);
		trechos.add(m1);

		ItemAvancoMedicao m2 = new ItemAvancoMedicao();
		m2.setKmInicial(1f);
		m2.setKmFinal(8f);
		trechos.add(m2);

		// A range that starts at km 0 counts in full. [0,3] and [1,8] merge into [0,8] = 8.
		assertEquals(8.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao n1 = new ItemAvancoMedicao();
		n1.setKmInicial(0f);
		n1.setKmFinal(3f);
		trechos.add(n1);

		ItemAvancoMedicao n2 = new ItemAvancoMedicao();
		n2.setKmInicial(0f);
		n2.setKmFinal(8f);
		trechos.add(n2);

		// Both ranges start at 0, so the union is the longer one, [0,8] = 8.
		assertEquals(8.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao i1 = new ItemAvancoMedicao();
		i1.setKmInicial(1f);
		i1.setKmFinal(3f);
		trechos.add(i1);

		ItemAvancoMedicao i2 = new ItemAvancoMedicao();
		i2.setKmInicial(5f);
		i2.setKmFinal(7f);
		trechos.add(i2);

		ItemAvancoMedicao i3 = new ItemAvancoMedicao();
		i3.setKmInicial(9f);
		i3.setKmFinal(10f);
		trechos.add(i3);

		// Three disjoint ranges add up to 2 + 2 + 1 = 5. The gaps from 3 to 5 and from 7 to 9 are
		// left out.
		assertEquals(5.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao s1 = new ItemAvancoMedicao();
		s1.setKmInicial(1f);
		s1.setKmFinal(3f);
		trechos.add(s1);

		ItemAvancoMedicao s2 = new ItemAvancoMedicao();
		s2.setKmInicial(3f);
		s2.setKmFinal(7f);
		trechos.add(s2);

		ItemAvancoMedicao s3 = new ItemAvancoMedicao();
		s3.setKmInicial(7f);
		s3.setKmFinal(10f);
		trechos.add(s3);

		// The ranges touch end to end at 3 and at 7, so they form one unbroken [1,10] = 9. The
		// shared points add no length.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao s4 = new ItemAvancoMedicao();
		s4.setKmInicial(1f);
		s4.setKmFinal(3f);
		trechos.add(s4);

		ItemAvancoMedicao s5 = new ItemAvancoMedicao();
		s5.setKmInicial(3f);
		s5.setKmFinal(7f);
		trechos.add(s5);

		ItemAvancoMedicao s6 = new ItemAvancoMedicao();
		s6.setKmInicial(8f);
		s6.setKmFinal(10f);
		trechos.add(s6);

		// The 1 km gap between 7 and 8 must not be bridged. [1,7] = 6 plus [8,10] = 2 gives 8, not
		// 9.
		assertEquals(8.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao s7 = new ItemAvancoMedicao();
		s7.setKmInicial(1f);
		s7.setKmFinal(3f);
		trechos.add(s7);

		ItemAvancoMedicao s8 = new ItemAvancoMedicao();
		s8.setKmInicial(2f);
		s8.setKmFinal(7f);
		trechos.add(s8);

		ItemAvancoMedicao s9 = new ItemAvancoMedicao();
		s9.setKmInicial(6f);
		s9.setKmFinal(10f);
		trechos.add(s9);

		// Chained overlaps [1,3], [2,7] and [6,10] merge step by step into one range, [1,10] = 9,
		// even though the first and last never overlap directly.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao s10 = new ItemAvancoMedicao();
		s10.setKmInicial(1f);
		s10.setKmFinal(3f);
		trechos.add(s10);

		ItemAvancoMedicao s11 = new ItemAvancoMedicao();
		s11.setKmInicial(1f);
		s11.setKmFinal(7f);
		trechos.add(s11);

		ItemAvancoMedicao s12 = new ItemAvancoMedicao();
		s12.setKmInicial(1f);
		s12.setKmFinal(10f);
		trechos.add(s12);

		// All three start at 1 and each one reaches further than the last. Only the longest,
		// [1,10] = 9, counts.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao s13 = new ItemAvancoMedicao();
		s13.setKmInicial(1f);
		s13.setKmFinal(10f);
		trechos.add(s13);

		ItemAvancoMedicao s14 = new ItemAvancoMedicao();
		s14.setKmInicial(2f);
		s14.setKmFinal(3f);
		trechos.add(s14);

		ItemAvancoMedicao s15 = new ItemAvancoMedicao();
		s15.setKmInicial(5f);
		s15.setKmFinal(7f);
		trechos.add(s15);

		// [2,3] and [5,7] are disjoint from each other but both lie inside [1,10]. The total stays
		// 9 instead of 9 + 1 + 2 = 12.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);

		trechos.clear();

		ItemAvancoMedicao s16 = new ItemAvancoMedicao();
		s16.setKmInicial(1f);
		s16.setKmFinal(10f);
		trechos.add(s16);

		ItemAvancoMedicao s17 = new ItemAvancoMedicao();
		s17.setKmInicial(2f);
		s17.setKmFinal(5f);
		trechos.add(s17);

		ItemAvancoMedicao s18 = new ItemAvancoMedicao();
		s18.setKmInicial(4f);
		s18.setKmFinal(7f);
		trechos.add(s18);

		// [2,5] and [4,7] overlap each other and both lie inside [1,10]. Merging them first still
		// leaves the total at 9.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);
		trechos.clear();

		ItemAvancoMedicao s19 = new ItemAvancoMedicao();
		s19.setKmInicial(1f);
		s19.setKmFinal(10f);
		trechos.add(s19);

		ItemAvancoMedicao s20 = new ItemAvancoMedicao();
		s20.setKmInicial(5f);
		s20.setKmFinal(10f);
		trechos.add(s20);

		ItemAvancoMedicao s21 = new ItemAvancoMedicao();
		s21.setKmInicial(4f);
		s21.setKmFinal(10f);
		trechos.add(s21);

		// All three ranges end at 10, and the starts are out of order: [4,10] comes after [5,10].
		// They still merge into [1,10] = 9.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);
		trechos.clear();

		ItemAvancoMedicao s22 = new ItemAvancoMedicao();
		s22.setKmInicial(1f);
		s22.setKmFinal(10f);
		trechos.add(s22);

		ItemAvancoMedicao s23 = new ItemAvancoMedicao();
		s23.setKmInicial(1f);
		s23.setKmFinal(10f);
		trechos.add(s23);

		ItemAvancoMedicao s24 = new ItemAvancoMedicao();
		s24.setKmInicial(1f);
		s24.setKmFinal(10f);
		trechos.add(s24);

		// Three identical ranges still give 9, not 27.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);
		trechos.clear();

		ItemAvancoMedicao s25 = new ItemAvancoMedicao();
		s25.setKmInicial(1f);
		s25.setKmFinal(5f);
		trechos.add(s25);

		ItemAvancoMedicao s26 = new ItemAvancoMedicao();
		s26.setKmInicial(4f);
		s26.setKmFinal(8f);
		trechos.add(s26);

		ItemAvancoMedicao s27 = new ItemAvancoMedicao();
		s27.setKmInicial(7f);
		s27.setKmFinal(10f);
		trechos.add(s27);

		// Each range overlaps only its neighbour, on [4,5] and on [7,8]. The chain merges into
		// [1,10] = 9 instead of 4 + 4 + 3 = 11.
		assertEquals(9.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);
		trechos.clear();

		ItemAvancoMedicao s28 = new ItemAvancoMedicao();
		s28.setKmInicial(1f);
		s28.setKmFinal(10f);
		trechos.add(s28);

		ItemAvancoMedicao s29 = new ItemAvancoMedicao();
		s29.setKmInicial(0f);
		s29.setKmFinal(3f);
		trechos.add(s29);

		ItemAvancoMedicao s30 = new ItemAvancoMedicao();
		s30.setKmInicial(0f);
		s30.setKmFinal(8f);
		trechos.add(s30);

		// [1,10] is listed first, but [0,3] and [0,8] start earlier, so the union is [0,10] = 10.
		// A result of 9 would mean the ranges were merged in list order rather than by start.
		assertEquals(10.0f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);
		trechos.clear();

		ItemAvancoMedicao s31 = new ItemAvancoMedicao();
		s31.setKmInicial(0.2f);
		s31.setKmFinal(1.8f);
		trechos.add(s31);

		ItemAvancoMedicao s32 = new ItemAvancoMedicao();
		s32.setKmInicial(0.3f);
		s32.setKmFinal(0.5f);
		trechos.add(s32);

		ItemAvancoMedicao s33 = new ItemAvancoMedicao();
		s33.setKmInicial(2.6f);
		s33.setKmFinal(3.6f);
		trechos.add(s33);

		// Decimal km bounds are not exact in float, so these cases allow a delta of 0.1. [0.3,0.5]
		// lies inside [0.2,1.8], so the total is 1.6 + 1.0 = 2.6.
		assertEquals(2.6, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0.1);

		trechos.clear();

		ItemAvancoMedicao s34 = new ItemAvancoMedicao();
		s34.setKmInicial(0f);
		s34.setKmFinal(29.28f);
		trechos.add(s34);

		ItemAvancoMedicao s35 = new ItemAvancoMedicao();
		s35.setKmInicial(150f);
		s35.setKmFinal(155f);
		trechos.add(s35);

		ItemAvancoMedicao s36 = new ItemAvancoMedicao();
		s36.setKmInicial(175.68f);
		s36.setKmFinal(234.24f);
		trechos.add(s36);

		ItemAvancoMedicao s37 = new ItemAvancoMedicao();
		s37.setKmInicial(351.36f);
		s37.setKmFinal(439.2f);
		trechos.add(s37);

		// Disjoint ranges simply add up: 29.28 + 5 + 58.56 + 87.84 = 180.68.
		assertEquals(180.68, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0.1);

		trechos.clear();

		ItemAvancoMedicao s38 = new ItemAvancoMedicao();
		s38.setKmInicial(0f);
		s38.setKmFinal(20.68f);
		trechos.add(s38);

		ItemAvancoMedicao s39 = new ItemAvancoMedicao();
		s39.setKmInicial(124.08f);
		s39.setKmFinal(165.44f);
		trechos.add(s39);

		ItemAvancoMedicao s40 = new ItemAvancoMedicao();
		s40.setKmInicial(248.16f);
		s40.setKmFinal(310.2f);
		trechos.add(s40);

		// The three ranges are disjoint, and the gaps of 103.4 km (20.68 to 124.08) and 82.72 km
		// (165.44 to 248.16) are left out of the total.
		assertEquals(124.08, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0.1);

		trechos.clear();

		ItemAvancoMedicao s41 = new ItemAvancoMedicao();
		s41.setKmInicial(0f);
		s41.setKmFinal(20.68f);
		trechos.add(s41);

		ItemAvancoMedicao s42 = new ItemAvancoMedicao();
		s42.setKmInicial(124.08f);
		s42.setKmFinal(165.44f);
		trechos.add(s42);

		ItemAvancoMedicao s43 = new ItemAvancoMedicao();
		s43.setKmInicial(248.16f);
		s43.setKmFinal(310.2f);
		trechos.add(s43);

		ItemAvancoMedicao s44 = new ItemAvancoMedicao();
		s44.setKmInicial(250f);
		s44.setKmFinal(300f);
		trechos.add(s44);

		ItemAvancoMedicao s45 = new ItemAvancoMedicao();
		s45.setKmInicial(309f);
		s45.setKmFinal(310.1f);
		trechos.add(s45);

		// [250,300] and [309,310.1] both lie inside [248.16,310.2]. The total therefore stays at
		// the 20.68 + 41.36 + 62.04 = 124.08 of the previous case.
		assertEquals(124.08, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0.1);

	}

	/**
	 * Out of order, a segment that bridges two stored ones counts once, and the caller's segments
	 * keep their km range.
	 */
	public void testTrechoQueUneDoisTrechosSomaUmaVezSemAlterarOsTrechos() {
		// [1,6] overlaps both [0,2] and [5,8], so the union is [0,8] = 8. Summing the lengths one
		// by one would give 2 + 3 + 5 = 10 instead.
		List<TrechoPlanejamento> trechos = trechos(0f, 2f, 5f, 8f, 1f, 6f);
		assertEquals(8f, TrechoPlanejamentoUtil.calculaQuantidadeAcumulada(trechos).floatValue(), 0f);
		// The first segment must still end at 2 after the call. If the merge had stretched the
		// caller's object in place, this would read 8.
		assertEquals(2f, trechos.get(0).getKmFinal().floatValue(), 0f);
	}

	/**
	 * Reads kms as consecutive (kmInicial, kmFinal) pairs and makes one ItemAvancoMedicao per
	 * pair, keeping the argument order. No _id is set. With an odd number of values, reading kms[i
	 * + 1] for the last value throws ArrayIndexOutOfBoundsException.
	 */
	private static List<TrechoPlanejamento> trechos(float... kms) {
		List<TrechoPlanejamento> trechos = new ArrayList<>();
		// The index steps by 2 so that kms[i] is always a start and kms[i + 1] its end. For
		// example, (0, 2, 5, 8) gives [0,2] and then [5,8].
		for (int i = 0; i < kms.length; i += 2) {
			ItemAvancoMedicao trecho = new ItemAvancoMedicao();
			trecho.setKmInicial(kms[i]);
			trecho.setKmFinal(kms[i + 1]);
			trechos.add(trecho);
		}
		// The list is a new ArrayList for each call, so a test can change it without touching any
		// other case.
		return trechos;
	}

}
