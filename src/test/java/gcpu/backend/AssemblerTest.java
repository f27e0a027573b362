/*
 * Checks the assembler from source text to memory image. The assemble helper lexes and parses the
 * source, then runs both passes into a fresh GCPU. The tests then do one of four things: read
 * bytes back from the CPU; render it as ROM and RAM MIF text and parse that text again; run it on
 * a Fetch thread to a breakpoint; or check that a failure's message and tokens point at the faulty
 * source. Token line numbers here count from zero.
 */
package gcpu.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Examinable;
import gcpu.backend.assembler.Fetch;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.MifAssemblerException;
import gcpu.backend.assembler.ThreadCommunication;
import gcpu.backend.assembler.Token;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.StatementList;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AssemblerTest {

    /**
     * Laid out, by the bytes the tests assert: LDAA #COUNT at 0 and 1, then the three-byte LDAB
     * data at 2 to 4, with its address stored low byte first. back is at $12, stop at $14, data at
     * $16 and table at $17, whose DC.W puts 34 before 12. The second ORG places buf at $1000 and
     * $1001 and ram at $1002, in RAM.
     */
    static final String PROGRAM = String.join("\n",
            "COUNT\tEQU\t3",
            "\tORG\t0",
            "start:\tLDAA\t#COUNT",
            "\tLDAB\tdata",
            "\tLDX\t#table",
            "\tLDAA\t1,X",
            "\tLDY\t#$1000",
            "\tSTAA\t0,Y",
            "\tSTAB\t$1001",
            "back\tBEQ\tback",
            "stop\tBNE\tstop",
            "data\tDC.B\t7",
            "table\tDC.W\t$1234",
            "\tORG\t$1000",
            "buf\tDS.B\t2",
            "ram\tDC.B\t$55");

    /** Both passes, in the order AssemblySolution.build runs them. */
    static GCPU assemble(String source, Assembler assembler) throws AssemblerException {
        // The first pass is given the CPU and returns the statements. The second pass starts only
        // after every statement has had its first, so forward references such as LDAB data can use
        // labels defined further down.
        GCPU cpu = new GCPU();
        StatementList statements = assembler.assemble(RecursiveParser.parse(Lexer.lexAssembly(source)), cpu);
        // Checked once, between the two passes.
        statements.assertOrgStart();
        for (Statement s : statements.statements) {
            s.secondPassAssembly(assembler, cpu);
        }
        return cpu;
    }

    @Test
    void programAssemblesToMifAndReadsBack() throws Exception {
        Assembler assembler = new Assembler();
        GCPU cpu = assemble(PROGRAM, assembler);
        Mif mif = new Mif("test");
        // ROM and RAM are rendered separately over each region's own bounds, so RAM addresses
        // restart at 0: ram at $1002 appears as 0002, and buf's two zero bytes as the range
        // [0000..0001].
        String rom = mif.generate(cpu, assembler, cpu.getRomStart(), cpu.getRomEnd());
        String ram = mif.generate(cpu, assembler, cpu.getRamStart(), cpu.getRamEnd());

        // Each line holds address and value, plus the source as a comment on an instruction's
        // first byte; the immediate byte 03 is COUNT.
        assertTrue(rom.contains("0000\t\t:\t02;\t-- LDAA #COUNT"), rom);
        assertTrue(rom.contains("0001\t\t:\t03;"));
        assertTrue(rom.contains("0002\t\t:\t05;") && rom.contains("0003\t\t:\t16;"));
        assertTrue(rom.contains("0008\t\t:\t0C;") && rom.contains("0009\t\t:\t01;"));
        assertTrue(rom.contains("0012\t\t:\t20;") && rom.contains("0013\t\t:\t12;"));
        assertTrue(rom.contains("0017\t\t:\t34;") && rom.contains("0018\t\t:\t12;"));
        assertTrue(ram.contains("0002\t\t:\t55;"), ram);
        assertTrue(ram.contains("[0000..0001]\t:\t00;"));

        // Parsing the two MIF texts into a new CPU must reproduce the assembled memory exactly.
        GCPU readBack = new GCPU();
        new Mif(rom, ram, readBack);
        assertTrue(cpu.sameMemory(readBack));
    }

    @Test
    void programRunsToBreakpoint() throws Exception {
        Assembler assembler = new Assembler();
        GCPU cpu = assemble(PROGRAM, assembler);
        int stopAddress = assembler.getAddressMapping(10);
        assertEquals(0x14, stopAddress);

        BlockingQueue<Integer> stops = new LinkedBlockingQueue<>();
        ThreadCommunication itc = new ThreadCommunication();
        // setExaminable receives each address the Fetch thread stops at, and a hardware exception
        // is queued as -1, so every stop or failure lands in the queue the test polls.
        Thread run = new Thread(new Fetch(cpu, new Examinable() {
            public void setExaminable(int mem) {
                stops.add(mem);
            }

            public void handleHardwareException(HardwareException e) {
                stops.add(-1);
            }
        }, itc));
        // Daemon, so a thread that never ends cannot keep the JVM alive after the test.
        run.setDaemon(true);
        run.start();

        // The first stop is reported at 0 before any release. The test then adds the breakpoint,
        // clears shouldBlock and releases the semaphore, and the thread runs on to $14.
        assertEquals(0, stops.poll(5, TimeUnit.SECONDS));
        itc.breakpoints.add(stopAddress);
        itc.shouldBlock = false;
        itc.sem.release();
        assertEquals(stopAddress, stops.poll(5, TimeUnit.SECONDS));

        // Traced from PROGRAM: X = table = $17, so LDAA 1,X reads $18, the high byte 12 of $1234,
        // which STAA 0,Y stores at $1000. B = 7 from data, which STAB stores at $1001.
        assertEquals(0x12, cpu.getA().toUnsignedInt());
        assertEquals(7, cpu.getB().toUnsignedInt());
        assertEquals(0x17, cpu.getX());
        assertEquals(0x12, cpu.load(0x1000).toUnsignedInt());
        assertEquals(7, cpu.load(0x1001).toUnsignedInt());

        // Setting shouldKill and releasing the semaphore ends the run; join waits at most five
        // seconds.
        itc.shouldKill = true;
        itc.sem.release();
        run.join(5000);
    }

    @Test
    void stringAfterCommaAssemblesInOrder() throws Exception {
        Assembler assembler = new Assembler();
        // A string operand after a comma expands to one byte per character, in place between its
        // neighbours: 1, 'A', 'B', 2 at addresses 0 to 3.
        GCPU cpu = assemble("\tORG\t0\nTABLE\tDC.B\t1,\"AB\",2", assembler);
        int[] expected = {1, 'A', 'B', 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], cpu.load(i).toUnsignedInt());
        }
        // Inside parentheses a string is no longer a top-level expression and is rejected.
        AssemblerException outside = assertThrows(AssemblerException.class,
                () -> assemble("\tORG\t0\n\tLDAA\t#(\"A\")", new Assembler()));
        assertTrue(outside.getMessage().contains("Strings are only allowed in a top level expression"));
    }

    @Test
    void negatedOperandsAndDanglingOperators() throws Exception {
        // Each immediate byte follows its one-byte opcode. 2*-3 = -6 lands at address 1, and
        // 1+8/-2 = 1 + (-4) = -3 at address 3. So division binds tighter than addition, and a
        // minus right after an operator negates the next operand.
        GCPU cpu = assemble("\tORG\t0\n\tLDAA\t#2*-3\n\tLDAB\t#1+8/-2", new Assembler());
        assertEquals(-6, cpu.load(1).toSignedInt());
        assertEquals(-3, cpu.load(3).toSignedInt());
        AssemblerException dangling = assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(AssemblerException.class, () -> assemble("\tORG\t0\n\tLDAA\t#5+ LDAA", new Assembler())));
        assertEquals(1, java.util.Collections.min(dangling.source).lineNo);
    }

    @Test
    void mifRangesFillFromTheirStartAndMapToTheirOwnFile() throws Exception {
        String header = "DEPTH = 4096;\nWIDTH = 8;\nADDRESS_RADIX = HEX;\nDATA_RADIX = HEX;\nCONTENT\nBEGIN\n";
        GCPU cpu = new GCPU();
        Mif mif = new Mif(header + "[5..8] : 30 31;\nEND", header + "[1..4] : 05 06;\nEND", cpu);
        int[] expected = {0x30, 0x31, 0x30, 0x31};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], cpu.load(5 + i).toUnsignedInt());
        }
        assertEquals(5, mif.getAddressFromToken(0, 6));
        assertEquals(cpu.getRamStart() + 1, mif.getAddressFromToken(1, 6));
    }

    /**
     * Returns the error's earliest token, and fails the test if it carries none.
     */
    static Token failingToken(String source) {
        AssemblerException e = assertThrows(AssemblerException.class, () -> assemble(source, new Assembler()));
        assertTrue(e.source.size() > 0, e.getMessage());
        return java.util.Collections.min(e.source);
    }

    @Test
    void errorsCarryTheirTokens() {
        Token undefined = failingToken("\tORG\t0\n\tLDAA\tnowhere");
        assertEquals("nowhere", undefined.content);

        Token twice = failingToken("\tORG\t0\nA1:\tLDAA\t#1\nA1:\tLDAB\t#2");
        assertEquals(2, twice.lineNo);

        AssemblerException wide = assertThrows(AssemblerException.class, () -> assemble("\tORG\t0\n\tLDAA\t#300", new Assembler()));
        assertTrue(wide.getMessage().contains("300"));
        assertTrue(wide.source.stream().anyMatch(t -> t.content.equals("300")));

        AssemblerException noOrg = assertThrows(AssemblerException.class, () -> assemble("\tLDAA\t#1", new Assembler()));
        assertEquals("Required: Org statement", noOrg.getMessage());
        assertEquals("LDAA", java.util.Collections.min(noOrg.source).content);

        MifAssemblerException header = assertThrows(MifAssemblerException.class,
                () -> new Mif("DEPTH = 16;\nWIDTH = 8;\nCONTENT\nBEGIN\nEND", "WIDTH = 8;", new GCPU()));
        assertEquals(0, header.getFileNo());
        assertEquals("CONTENT", header.source.get(0).content);
        assertEquals(2, header.source.get(0).lineNo);
        MifAssemblerException ramHeader = assertThrows(MifAssemblerException.class,
                () -> new Mif(null, "WIDTH = 8;", new GCPU()));
        assertEquals(1, ramHeader.getFileNo());
        assertEquals(0, ramHeader.source.get(0).lineNo);
    }
}
