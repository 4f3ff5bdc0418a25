package de.CalmeTro.ai.test;

import de.CalmeTro.ai.Crossover;
import de.CalmeTro.ai.Fitness;
import de.CalmeTro.ai.GenerationLimit;
import de.CalmeTro.ai.GeneticAlgorithm;
import de.CalmeTro.ai.Genom;
import de.CalmeTro.ai.Genotype;
import de.CalmeTro.ai.Mutation;
import de.CalmeTro.ai.Population;
import de.CalmeTro.ai.ScalarFitness;
import de.CalmeTro.ai.SelectionStrategy;
import de.CalmeTro.ai.StochasticUniversalSampling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Testing a simple implementation of a {@link GeneticAlgorithm}.
 * 
 * <p>Using one variable and fitness represented as binary string.
 */
public class GeneticAlgorithmTest extends TestCase
{
	/** 2^b - 1 with b = 22 */
	private static double b22 = Math.pow(2, 22) - 1;
	
	private final int pop_size = 50;
	/**
	 * 50 * 0.25 = 12.5, which truncates to 12 individuals replaced per generation.
	 */
	private final int replacement_rate = (int) (pop_size * 0.25);
	private final Random rand = new Random();
	
	/**
	 * Create the test case
	 * 
	 * @param name name of the test case
	 */
	public GeneticAlgorithmTest(String name)
	{
		super(name);
	}
	
	/**
	 * @return the suite of tests being tested
	 */
	public static Test suite()
	{
		return new TestSuite(GeneticAlgorithmTest.class);
	}
	
	/**
	 * Prints the protocol of each generation of the specified algorithm.
	 * 
	 * @param ga the algorithm
	 */
	protected void dumpProtokoll(GeneticAlgorithm ga)
	{
		for(Map<String, Object> p : ga.protocol) {
			System.out.println("-- Generation " + ((Integer) p.get(GeneticAlgorithm.GENERATION)).intValue() + " --");
			Iterator<Map.Entry<String, Object>> j = p.entrySet().iterator();
			while(j.hasNext())
				System.out.println(j.next());
			System.out.println();
		}
	}
	
	/** Represents a solution as a floating point number between -1 and 2 in base 10 format. */
	private class DoubleGenotype implements Genotype
	{
		private final double value;
		
		/**
		 * The decoded value of the specified chromosom.
		 * 
		 * @param g the chromosom
		 */
		public DoubleGenotype(DoubleGenom g)
		{
			// Inverse of the DoubleGenom(double) encoding: 0 maps to -1 and b22 maps to 2. bits *
			// 3 is computed as long before the division, so no int overflow occurs for 22-bit
			// values.
			value = -1 + g.bits * 3 / b22;
		}
		
		/**
		 * Represents the specified value.
		 * @param d the value
		 */
		public DoubleGenotype(double d)
		{
			value = d;
		}
		
		/**
		 * Endcode to a genome.
		 */
		public Genom code()
		{
			return new DoubleGenom(value);
		}
		
		/**
		 * Compute the fitness value of this genotype.
		 */
		public Fitness fitness()
		{
			return new ScalarFitness(f(value));
		}
		
		/**
		 * @return the double value represented by this genotype
		 */
		public double value()
		{
			return value;
		}
	}
	
	/** The alternative representation of a solution as genotype. */
	private class DoubleGenom implements Genom
	{
		protected long bits;
		
		/**
		 * The encoded genom of the specified value.
		 * 
		 * @param d the value
		 */
		public DoubleGenom(double d)
		{
			// Maps [-1, 2] linearly onto [0, b22]. Example: 0.5 gives 1.5 * 4194303 / 3 =
			// 2097151.5, which the cast truncates to 2097151, so decoding returns a value slightly
			// below 0.5 (within the 0.001 tolerance the tests use).
			double dd = (d + 1) * b22 / 3;
			bits = (long) dd;
		}
		
		/**
		 * Creates a new genom with the specified bit encoded value.
		 * 
		 * @param bits the bits, less than 2^22 are considered
		 */
		public DoubleGenom(long bits)
		{
			this.bits = bits;
		}

		/**
		 * Single point crossover at one locus with two resulting genoms.
		 * 
		 * @see de.CalmeTro.ai.Genom#crossover(de.CalmeTro.ai.Genom, double)
		 */
		public Collection<Genom> crossover(Genom parent, double partnerRate)
		{
			Collection<Genom> offspring = new ArrayList<Genom>(2); 
			
			// Each call draws its own locus, so the two children of one call share the same cut
			// point.
			int locus = rand.nextInt(22);	// locus between \E[0,22[
			
			// mask1 selects the low bits below the cut, and mask2 selects every bit above it,
			// including those above bit 21. Each child keeps one parent's high bits and takes the
			// other parent's low bits.
			long mask1 = 1;
			for(int i = 1; i < locus; i++)
				mask1 = mask1 << 1 | 1;
			long mask2 = ~ mask1;
			
			DoubleGenom g = new DoubleGenom((bits & mask2) | (((DoubleGenom)parent).bits & mask1));
			offspring.add(g);
			g = new DoubleGenom((((DoubleGenom)parent).bits & mask2) | (bits & mask1));
			offspring.add(g);
			
			return offspring;
		}

		/**
		 * A single point mutation that is executed with the specified mutation-rate. 
		 * 
		 * @see de.CalmeTro.ai.Genom#mutate(double)
		 */
		public Genom mutate(double rate)
		{
			// With probability 1 - rate the genom is returned unchanged. A mutation flips exactly
			// one of the 22 bits.
			if(rand.nextDouble() > rate)
				return this;
			
			int locus = rand.nextInt(22);
			// An int shift is enough because locus is at most 21.
			long mask = 1 << locus;
			long bit = bits & mask;
			// mask is positive, so a set bit gives a positive value.
			if(bit > 0)
				bits &= ~ mask;
			else
				bits |= mask;
			
			// The genom is changed in place and the same instance is returned, not a copy.
			return this;
		}

		/**
		 * @see de.CalmeTro.ai.Genom#decode()
		 */
		public Genotype decode()
		{
			return new DoubleGenotype(this);
		}
		
		/**
		 * @return the represented double value of this genotype
		 */
		protected double decodeDouble()
		{
			// Same decoding as DoubleGenotype(DoubleGenom), so fitness can be computed without
			// building a genotype.
			return -1 + bits * 3 / b22;
		}
		
		/**
		 * @see de.CalmeTro.ai.Genom#fitness()
		 */
		public Fitness fitness()
		{
			return new ScalarFitness(f(decodeDouble()));
		}
	}
	
	/**
	 * Applies the solution to find. 
	 * 
	 * @return the result of the function f(x) = x * sin(10 * Math.PI * x) + 1.0
	 */
	protected double f(double x)
	{
		return  x * Math.sin(10 * Math.PI * x) + 1.0;
	}

	/**
	 * Generates an initial population of genoms with some realistic solutions.
	 * 
	 * @return an initial population of 50 genoms
	 */
	private List<Genom> initialPop()
	{
		List<Genom> pop = new ArrayList<Genom>(pop_size);
		// Every bit is set independently with probability 0.5, so values are spread uniformly over
		// [0, 2^22 - 1] and decode into [-1, 2].
		Random rand = new Random();
		for(int i = 0; i < pop_size; i++) {
			long l = 0;
			long b = 1;
			for(int j = 0; j < 22; j++) {
				if(rand.nextDouble() > 0.5) {
					l += b;
				}
				b = b << 1;
			}
			pop.add(i, new DoubleGenom(l));
		}
		return pop;
	}
	/**
	 * Tests the encoding and decoding of values.
	 */
	public void testtestCoding()
	{
		DoubleGenom g = new DoubleGenom(-1.0);
		assertEquals(0L, g.bits);
		g = new DoubleGenom(2.0);
		assertEquals((long)b22, g.bits);
		
		assertEquals(0D, new DoubleGenotype(new DoubleGenom(0.0)).value, 0.001);
		assertEquals(0.5D, new DoubleGenotype(new DoubleGenom(0.5)).value, 0.001);
		assertEquals(1.0D, new DoubleGenotype(new DoubleGenom(1.0)).value, 0.001);
		assertEquals(1.5D, new DoubleGenotype(new DoubleGenom(1.5)).value, 0.001);
		// from object coded to genom an back
		assertEquals(0D, ((DoubleGenotype) new DoubleGenom(0.0).decode()).value, 0.001);
		assertEquals(0D, ((DoubleGenotype) new DoubleGenotype(0.0).code().decode()).value, 0.001);
	}
	
	/** Tests the initial population generation. */
	public void testtestInitalPop()
	{
		List<Genom> ip = initialPop();
		assertEquals(50, ip.size());
		for(int i = 0; i < pop_size; i++) {
			DoubleGenom g = (DoubleGenom) ip.get(i);
			double d = ((DoubleGenotype) g.decode()).value;
			assertTrue(-1 <= d && d <= 2);
		}
	}
	
	/** Tests the mutate operator. */
	public void testtestMutation()
	{
		DoubleGenom g1 = new DoubleGenom(1.0);
		
		int changed = 0;
		for(int i = 0; i < 100; i++) {
			// A fresh genom is needed on each pass because mutate changes its receiver.
			DoubleGenom g2 = new DoubleGenom(1.0);
			g2.mutate(0.5);
			if(g1.bits != g2.bits) {
				changed++;
				// ensure exactly one bit is changed:
				long b = g2.bits ^ g1.bits;
				// The XOR is nonzero here, so the loop stops at the lowest differing bit. The
				// remaining value is 1 only if no higher bit differs.
				while((b & 1) != 1)
					b = b >> 1;
				assertEquals(1L, b);
			}
		}
		
		// the mutation rate 0.5 changes the gene on average 50 times of 100
		assertTrue(changed > 35);
	}
	
	/**
	 * Returns the index of the highest bit in the run of set bits starting at bit 0, capped at 21.
	 * It returns -1 if bit 0 is clear.
	 */
	public int estimateLocusFromRigth(long ebits)
	{
		int locus = -1;
		long mask = 1;
		// count the set bits from the right, at most within the 22 bits
		while(locus < 21 && (ebits & mask) > 0) {
			mask = mask << 1;
			locus ++;
		}
		return locus;
	}
	
	/**
	 * Returns the lowest index in the run of set bits counting down from bit 21. It returns 22 if
	 * bit 21 is clear and 0 if all 22 bits are set.
	 */
	public int estimateLocusFromLeft(long ebits)
	{
		int locus = 22;
		long mask = 1L << 21;
		while(locus > 0 && (ebits & mask) > 0) {
			mask = mask >> 1;
			locus --;
		}
		return locus;
	}
	
	/** Tests the crossover operation for the chromosom of double bases. */
	public void testtestCrossover()
	{
		DoubleGenom g1 = new DoubleGenom(1.7);
		DoubleGenom g2 = new DoubleGenom(1.9);
		List<Genom> offspring = (List) g1.crossover(g2, 0.25);
		assertEquals(2, offspring.size());
		DoubleGenom o1 = (DoubleGenom) offspring.get(0);
		DoubleGenom o2 = (DoubleGenom) offspring.get(1);
		
		// In ebits1 a bit is 1 where o1 agrees with g1, and in ebits2 a bit is 1 where o1 agrees
		// with g2. The ones runs from either end mark the cut point.
		long ebits1 = ~ (o1.bits ^ g1.bits);	// e means inverted for simplifying estimation
		long ebits2 = ~ (o1.bits ^ g2.bits);
		
		// search grater overlapping bits
		int locus1R = estimateLocusFromRigth(ebits1);
		int locus1L = estimateLocusFromLeft(ebits1);
		int locus2R = estimateLocusFromRigth(ebits2);
		int locus2L = estimateLocusFromLeft(ebits2);
		int locus = -1;
		// These checks run in a fixed order, so when several conditions hold, the last matching
		// one wins.
		if(locus1R >= locus2L && locus1R >= locus2R) {
			locus = locus1R;
		}
		if(locus1L <= locus2L && locus1L <= locus2R) {
			locus = locus1L;
		}
		if(locus2R >= locus1L && locus2R >= locus1R) {
			locus = locus2R;
		}
		if(locus2L <= locus1L && locus2L <= locus1R) {
			locus = locus2L;
		}
		
		// any locus between >= 0 and < 22 is valid
		assertTrue(22 > locus && locus >= 0);
		// The masks are rebuilt the same way crossover builds them, so the expected children must
		// equal the two offspring in either order.
		long mask1 = 1;
		for(int i = 1; i < locus; i++)
			mask1 = mask1 << 1 | 1;
		long mask2 = ~ mask1;
		long b = (g1.bits & mask1) | (g2.bits & mask2);
		assertTrue(b == o1.bits || b == o2.bits);
		b = (g2.bits & mask1) | (g1.bits & mask2);
		assertTrue(b == o1.bits || b == o2.bits);
	}
	
	/** Tests the fitness values. */
	public void testFitness()
	{
		// 1.85 lies near the maximum of f on [-1, 2]: 1.85 * sin(18.5 * PI) + 1 is about 2.85.
		assertEquals(2.85, new DoubleGenom(1.85).fitness().value(), 0.001);
		assertEquals(1.586, new DoubleGenom(0.6372).fitness().value(), 0.001);
	}
	
	/** Tests the fitness comparator. */
	public void testScalarFitness()
	{
		Fitness f1 = new DoubleGenom(1.85).fitness();
		Fitness f1s = new DoubleGenom(1.85).fitness();
		Fitness f2 = new DoubleGenom(0.6372).fitness();
		assertTrue(f1.compareTo(f2) > 0);
		assertTrue(f2.compareTo(f1) < 0);
		assertTrue(f1s.compareTo(f1) == 0);
		assertTrue(f1.equals(f1s));

		// The Comparator form of ScalarFitness has to agree with its compareTo.
		assertTrue(f1.compare(f1, f2) > 0);
		assertTrue(f2.compare(f2, f1) < 0);
		assertTrue(f1.compare(f1s, f1) == 0);
	}
	
	/** Tests a successfully solution of the defined problem. */
	public void testGeneticSearch()
	{
		Population pop = new Population(initialPop());
		// With a generation limit of 150, the search ends either when a solution is found or when
		// the limit is reached.
		pop.setOperators(Collections.emptySet(), new Mutation(0.01), new Crossover(0.25));
		GeneticAlgorithm ga = new GeneticAlgorithm(pop, new StochasticUniversalSampling(), new GenerationLimit(150), replacement_rate);
		// first test the not solved state
		assertTrue(!ga.isSolved());
		// test until either the solution is found or the generation limit is reached
		ga.verbose(true);
		DoubleGenotype g = (DoubleGenotype) ga.search();
		// the maximum of f within [-1, 2] is near 1.85
		assertEquals(1.85, g.value(), 0.5);
		// test the solved state
		assertTrue(ga.isSolved());
	}
	
	private double averageFitness(Collection<Genom> selected)
	{
		double avg_sel = 0;
		for(Genom g : selected)
			avg_sel += g.fitness().value();
		return avg_sel / selected.size();
	}
	
	/** Tests that selected populations are fitter than the parents. */
	public void testStochasticUniversalSampling()
	{
		SelectionStrategy sel = new StochasticUniversalSampling();
		Population pop = new Population(initialPop());
		int errors = 0;
		
		for(int t = 0; t < 10; t++) {
			Collection<Genom> selected = sel.select(pop, 15);
			assertEquals(15, selected.size());
			
			// average fitness of population and selection
			double avg_pop = pop.averageFitness();
			double avg_sel = averageFitness(selected);
			// avg_sel > avg_pop must be true for most of the cases:
			assertTrue((avg_sel > avg_pop) || (++errors < 2));
		}
	}
	
	/**
	 * Tests that selected unfit populations are less fitter than the total population.
	 * @see {@link StochasticUniversalSampling#selectLessFit(Population, int)}
	 */
	public void testStochasticUniversalSamplingLessFit()
	{
		SelectionStrategy sel = new StochasticUniversalSampling();
		Population pop = new Population(initialPop());
		int errors = 0;
		
		for(int t = 0; t < 10; t++) {
			Collection<Genom> selected = sel.selectLessFit(pop, 15);
			assertEquals(15, selected.size());
			
			// average fitness of population and selection
			double avg_pop = pop.averageFitness();
			double avg_sel = averageFitness(selected);
			// avg_sel < avg_pop must be true for most of the cases:
			assertTrue((avg_sel < avg_pop) || (++errors < 2));
		}
	}
	
	public void testGenerationLimit()
	{
		GenerationLimit gl = new GenerationLimit(1);
		Population pop = new Population(initialPop());
		// The limit of 1 is not yet met for a fresh population, and it is met after one
		// nextGeneration.
		assertTrue(!gl.test(pop));
		pop.nextGeneration();
		assertTrue(gl.test(pop));
	}
	
	/**
	 * Tests that {@link Population#getBestFitness()}
	 * really returns the best fitness value within its individuals.
	 */
	public void testPopulationGetBestFitness()
	{
		Population pop = new Population(initialPop());
		Fitness best = pop.getBestFitness();
		for(Genom g : pop.members())
			assertTrue(best.compareTo(g.fitness()) >= 0);
	}
	
	/**
	 * Tests that {@link Population#getWorstFitness()}
	 * really returns the worst fitness value within its individuals.
	 */
	public void testPopulationGetWorstFitness()
	{
		Population pop = new Population(initialPop());
		Fitness best = pop.getWorstFitness();
		for(Genom g : pop.members())
			assertTrue(best.compareTo(g.fitness()) <= 0);
	}

	/**
	 * Tests that {@link Population#getBestIndividual()}
	 * really returns the individual with the best fitness value.
	 */
	public void testPopulationGetBestIndividual()
	{
		Population pop = new Population(initialPop());
		Genom best = pop.getBestIndividual();
		for(Genom g : pop.members())
			assertTrue(best.fitness().compareTo(g.fitness()) >= 0);
	}
	
	/**
	 * Tests that {@link Population#getFitness(Genom)} is still
	 * in the cache when the individual is no longer part of the population.
	 */
	public void testPopulationFitnessCache2()
	{
		Genom g = new DoubleGenom(1.85);
		List<Genom> all = new ArrayList<Genom>(2);
		// The same instance is added twice, so removing it still leaves one member.
		all.add(g); all.add(g);
		
		Population pop = new Population(all);
		pop.removeFromPopulation(Collections.singletonList(g));
		assertTrue(pop.getFitness(g).value() > 0);
	}
	
	/**
	 * Tests that {@link Population#getWorstIndividual()}
	 * really returns the individual with the worst fitness value.
	 */
	public void testPopulationGetWorstIndividual()
	{
		Population pop = new Population(initialPop());
		Genom best = pop.getWorstIndividual();
		for(Genom g : pop.members())
			assertTrue(best.fitness().compareTo(g.fitness()) <= 0);
	}
	
	public void testPopulationKeepFittestDefault()
	{
		Genom g1 = new DoubleGenom(-1.0);
		Genom g2 = new DoubleGenom(1.85);
		Genom g3 = new DoubleGenom(2.0);
		List<Genom> all = new ArrayList<Genom>(3);
		all.add(g1); all.add(g2); all.add(g3);
		
		Population pop = new Population(all);
		// g2 is the fittest of the three. Without keepFittest, the test expects the removal to
		// succeed and leave two members.
		pop.removeFromPopulation(Collections.singletonList(g2));
		assertEquals(2, pop.getPopulationSize());
	}
	
	public void testPopulationKeepFittest()
	{
		Genom g1 = new DoubleGenom(-1.0);
		Genom g2 = new DoubleGenom(1.85);
		Genom g3 = new DoubleGenom(2.0);
		List<Genom> all = new ArrayList<Genom>(3);
		all.add(g1); all.add(g2); all.add(g3);
		
		Population pop = new Population(all);
		// With keepFittest on, the test expects the fittest member to survive the removal, leaving
		// the size at 3.
		pop.keepFittest(true);
		pop.removeFromPopulation(Collections.singletonList(g2));
		assertEquals(3, pop.getPopulationSize());
	}
}
