/*
 * Encodes data by streaming it into an external PostScript interpreter and, on close, copying what
 * the interpreter wrote from a temporary file into the wrapped stream. Subclasses implement
 * Prepare, which the constructors call with the PostScript program and which is expected to set
 * pipe and tmpFile. The write methods funnel into write(byte[], int, int), which forwards bytes to
 * the pipe until an optional inputLength budget is spent. close runs only once: it closes the
 * pipe, copies the temporary file into the target stream, deletes the file and closes the target.
 */
package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * External PostScript encoder base class for encoding data with
 * PostScript filters of an external PostScript interpreter.
 *
*/
public abstract class ExternalPSEncodeFilter extends FilterOutputStream {

    /**
     * Connection to the external interpreter; write discards all data while it is null.
     */
    protected NativePipe pipe = null;

    /** Number of bytes still to be encoded, or negative if unlimited. */
    protected int inputLength;

    /**
     * While true, write discards all data without error.
     */
    protected boolean eof = false;

    /** Temporary file receiving the encoded data. */
    protected File tmpFile = null;

    /** Set once close has run, so later calls do nothing. */
    private boolean closed = false;

    /**
     * Passes psCode to Prepare unchanged; a negative inputLength means no byte limit, and a
     * non-negative one makes the filter close itself after that many bytes.
     */
    public ExternalPSEncodeFilter(OutputStream os, String psCode, int inputLength) throws IOException {
        super(os);
        this.inputLength = inputLength;
        // Prepare runs inside the constructor, so an overriding subclass sees its own fields
        // before their initializers have run.
        Prepare(psCode);
    }

    /**
     * Sets up the external interpreter for the given PostScript code.
     */
    protected abstract void Prepare(String psCode) throws IOException;

    /**
     * Builds a generic encoding program for the named PostScript filter, so callers need only give
     * the filter name and an optional parameter dictionary.
     */
    public ExternalPSEncodeFilter(OutputStream os, String filter, PSDict decodeParms, int inputLength)
            throws IOException {
        super(os);
        this.inputLength = inputLength;
        String parms = "";
        if (decodeParms != null) {
            // The dictionary's PostScript text is put on its own line just before the filter name,
            // so it becomes the parameter operand of the filter operator.
            parms = decodeParms.toString() + "\n";
        }
        // The program defines outfile as the filter wrapped around a file opened for writing on
        // the "(%s)" placeholder, the same token ExternalPSDecodeFilter.CreateTmpFile swaps for a
        // file name; it then reads currentfile in 16368-byte chunks, and when readstring returns
        // false at end of input it writes the last partial chunk and closes outfile so the filter
        // flushes its tail.
        String ps = "{ 2 dict begin\n"
                + "    /outfile (%s) (w) file\n"
                + parms
                + "    " + filter + " filter def\n"
                + "    /buffer 16368 string def\n"
                + "    currentfile\n"
                + "    {   dup buffer readstring\n"
                + "        { outfile exch writestring }\n"
                + "        { outfile exch writestring outfile closefile exit }\n"
                + "        ifelse\n"
                + "    } loop\n"
                + "  end\n"
                + "} exec\n";
        Prepare(ps);
    }

    /**
     * A single byte goes through the array write, so the inputLength budget and self-closing apply
     * to it too.
     */
    public void write(int b) throws IOException {
        byte[] buffer = new byte[1];
        buffer[0] = (byte) b;
        write(buffer, 0, 1);
    }

    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /**
     * Forwards up to length bytes to the interpreter and counts them against inputLength.
     */
    public void write(byte buffer[], int offset, int length) throws IOException {
        byte[] myBuffer;
        if (eof || pipe == null) {
            return;
        }
        // Clamps to the remaining budget; for example, with inputLength 10 a 25-byte write sends
        // only 10 bytes, and the other 15 are dropped silently.
        if (inputLength >= 0
                && length > inputLength) {
            length = inputLength;
        }
        // A zero length after clamping sends nothing, so writes after the budget is spent do
        // nothing.
        if (length > 0) {
            // pipe.write takes no offset, so a slice that starts at offset 0 can use the caller's
            // array as it is, while any other offset needs a copy starting at index 0.
            if (offset == 0) {
                myBuffer = buffer;
            } else {
                myBuffer = new byte[length];
                System.arraycopy(buffer, offset, myBuffer, 0, length);
            }
            pipe.write(myBuffer, length);
            // Only a limited filter counts bytes; when the budget reaches zero it closes itself,
            // which is what produces the encoded output.
            if (inputLength >= 0) {
                inputLength -= length;
                if (inputLength <= 0) {
                    close();
                }
            }
        }
    }

    /**
     * Safe to reach twice, once from write when the budget runs out and again from the caller,
     * because the closed flag turns later calls into no-ops.
     */
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        // The pipe is closed before the temporary file is opened, so the copy follows the
        // hand-over of all input.
        pipe.close();
        // Copy the encoded data from the temporary file to the target stream.
        FileInputStream fis =
                new FileInputStream(tmpFile.toString());
        // Encoded bytes reach the target stream only here, so nothing is written to it until
        // close.
        StreamUtils.copy(fis, out);
        fis.close();

        // The temporary file is removed only after the copy has finished and its input stream is
        // closed.
        tmpFile.delete();
        // FilterOutputStream.close flushes and then closes the wrapped stream, so the caller's
        // stream is closed as well.
        super.close();
    }

    /**
     * Test helper that writes a long sample text through encoder and prints both the input and the
     * bytes that collected in bos; bos must be the stream the encoder writes into, or the encoded
     * dump will be empty.
     */
    public static void testPart1(ByteArrayOutputStream bos, FilterOutputStream encoder)
            throws IOException {
        // The sample mixes prose, highly repetitive lines and random-looking tokens, so both well
        // and poorly compressible data pass through the filter.
        String inputString =
                "Gedunstig war's, und fahle Wurnen\n"
                + "zersch\u00e4lten garstig im Gestrock.\n"
                + "\n"
                + "Oh Graus! Es glummt der Jabberwock,\n"
                + "und die grei\u00dflichen Gulpen nurmen!\n"
                + "\n"
                + "    Aus dem Monty Python Film 'Jabberwocky'\n"
                + "\n"
                + "\n"
                + "                         ZERO GRAVITY TOILET\n"
                + "\n"
                + "       PASSENGERS ARE ADVISED TO READ INSTRUCTIONS BEFORE USE\n"
                + "\n"
                + "1   The toilet is of the standard zero-gravity type. Depending on\n"
                + "    requirements, System A and/or System B can be used, details of\n"
                + "    which are clearly marked in the toilet compartment. When\n"
                + "    operating System A, depress lever and a plastic dalkron\n"
                + "    eliminator will be dispensed through the slot immediately\n"
                + "    underneath. When you have fastened the adhesive lip, attach\n"
                + "    connection marked by the large 'X' outlet hose. Twist the silver\n"
                + "    coloured ring one inch below the connection point until you feel\n"
                + "    it lock.\n"
                + "\n"
                + "2   The toilet is now ready for use. The Sonovac cleanser is\n"
                + "    activated by the small switch on the lip. When securing, twist\n"
                + "    the ring back to its initial-condition, so that the two orange\n"
                + "    line meet. Disconnect. Place the dalkron eliminator in the vacuum\n"
                + "    receptacle to the rear. Activate by pressing the blue button.\n"
                + "\n"
                + "3   The controls for System B are located on te opposite wall. The\n"
                + "    red release switch places the uroliminator into position; it can\n"
                + "    be adjusted manually up or down by pressing the blue manual\n"
                + "    release button. The opening is self adjusting. To secure after\n"
                + "    use, press the green button which simultaneously activates the\n"
                + "    evaporator and returns the uroliminator to its storage position.\n"
                + "\n"
                + "4   You may leave the lavatory if the green exit light is on over the\n"
                + "    door. If the red light is illuminated, one of the lavatory\n"
                + "    facilities is not properly secured. Press the 'Stewardess' call\n"
                + "    button on the right of the door. She will secure all facilities\n"
                + "    from her controll panel outside. When gren exit light goes on you\n"
                + "    may open the door and leave. Please close the door behind you.\n"
                + "\n"
                + "5   To use the Sonoshower, first undress and place all your clothes\n"
                + "    in the clothes rack. Put on the velcro slippers located in the\n"
                + "    cabinet immediately below. Enter the shower. On the control panel\n"
                + "    to your upper right upon entering you will see a 'Shower seal'\n"
                + "    button. Press to activate. A green light will then be illuminated\n"
                + "    immediately below. On the intensity knob select the desired\n"
                + "    setting. Now depress the Sonovac activation lever. Bathe\n"
                + "    normally.\n"
                + "\n"
                + "6   The Sonovac will automatically go off after three minutes unless\n"
                + "    you activate the 'Manual off' over-ride switch by flipping it up.\n"
                + "    When you are ready to leave, press the blue 'Shower seal' release\n"
                + "    button. The door will open and you may leave. Please remove the\n"
                + "    velcro slippers and place them in their container.\n"
                + "\n"
                + "7   If the red light above this panel is on, the toilet is in use.\n"
                + "    When the green light is illuminated you may enter. However, you\n"
                + "    must carefully follow all instructions when using the facilities\n"
                + "    duting coasting (Zero G) flight. Inside there are three\n"
                + "    facilities: (1) the Sonowasher, (2) the Sonoshower, (3) the\n"
                + "    toilet. All three are designed to be used under weightless\n"
                + "    conditions. Please observe the sequence of operations for each\n"
                + "    individual facility.\n"
                + "\n"
                + "8   Two modes for Sonowashing your face and hands are available, the\n"
                + "    'moist-towel' mode and the 'Sonovac' ultrasonic cleaner mode. You\n"
                + "    may select either mode by moving the appropriate lever to the\n"
                + "    'Activate' position.\n"
                + "\n"
                + "    If you choose the 'moist-towel' mode, depress the indicated\n"
                + "    yellow button and withdraw item. When you have finished, discard\n"
                + "    the towel in the vacuum dispenser, holding the indicated lever in\n"
                + "    the 'active' position until the green light goes on...showing\n"
                + "    that the rollers have passed the towel completely into the\n"
                + "    dispenser. If you desire an additional towel, press the yellow\n"
                + "    button and repeat the cycle.\n"
                + "    \n"
                + "9   If you prefer the 'Sonovac' ultrasonic cleaning mode, press the\n"
                + "    indicated blue button. When the twin panels open, pull forward by\n"
                + "    rings A & B. For cleaning the hands, use in this position. Set\n"
                + "    the timer to positions 10, 20, 30 or 40...indicative of the\n"
                + "    number of seconds required. The knob to the left, just below the\n"
                + "    blue light, has three settings, low, medium or high. For normal\n"
                + "    use, the medium setting is suggested.\n"
                + "\n"
                + "10  After these settings have been made, you can activate the device\n"
                + "    by switching to the 'ON' position the clearly marked red switch.\n"
                + "    If during the washing operation, you wish to change the settings,\n"
                + "    place the 'manual off' over-ride switch in the 'OFF' position.\n"
                + "    you may now make the change and repeat the cycle.\n"
                + "\n"
                + "    From Kubrick's 2001\n"
                + "    The only intentional joke (according to Arthur C. Clarke) in the movie.\n"
                + "\n"
                + "Some good compressible text:\n"
                + "The quick brown fox jumps over the lazy dog.\n"
                + "The quick brown fox jumps over the lazy dog.\n"
                + "The quick brown fox jumps over the lazy dog.\n"
                + "Aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\n"
                + "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\n"
                + "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaah!\n"
                + "\n"
                + "Some bad compressible text:\n"
                + "aethaeD0 dish6eeJ zieZ9xoh BieT7ooh TeiMu1el Fong9nie Ooqu9ua2 yoo9Ohpa\n"
                + "Sha4quai Dahdia2k Zoh6sei5 shie3Ae0 eeNg4Bei Ne9Ei2bi dahVee7e Ahtuh4ga\n"
                + "Ahaa2Oob hoN2shua iW9doowo Aor0ohgh eeHa6Lee naWa7she Oothoo9c OCh4woh4\n"
                + "eip2ahZi AhkeiGh7 Shemeen7 oozaeM2d Pie9goij waiL3Chu noo9eiSh JeiBaiW7\n"
                + "EepuG1ei haC5ohJu Re2bu4oo ooRel0ee aeJee5vo aiCasah5 aLooch0a MohZee7H\n"
                + "Oosh9mod eiV0pieb iedeeNg4 Shieje8o lodo0oGi GeeTah7W aiwoh8Oo hooy1Dij\n"
                + "Wureesh1 Xahque8o thaeSe2i aiJ6Ohba ucioN7si avu5OhH4 Aing5roh iS7aishu\n"
                + "Ohie8pha Ephoo5si aeb3Aevo Oxai2iKe ooS9pha2 eiNg1yo1 OoY2Ahm0 ieWu0eiW\n"
                + "Iev4eef7 aiyieJ6A phahx7Eo eiPhoh5i phohT0ie Icoh5xai oa5Lai0U Pui6aaha\n"
                + "iT3faic0 Eab1ne7a Zae3MohF Ue0aiNah eKah1oig zoex3ieD ke8AiRab aegheiV0\n"
                + "Aehaix1n Fiekar1w ooGhae0i loX1imee Ied2ohgh Yoid8li3 Pe8zeibi chae2Fii\n"
                + "AiY5dail Raekei9O enaeye6N Chohxum3 Teu3oofo zag0fiL9 zahFia0i zepa8ooN\n"
                + "ahsiuf8U aiphu9Ec she8Eeth Nie1ahm0 ni9uxaPi Uth1Mah8 Wet0rooL io7keiMi\n"
                + "zuuqu3Wu oex5ui4R Nei3uu6K Uetufie5 Deamah9w Puex5xa0 iu4Choro eey7baHa\n"
                + "Aej1Shue yi2Pau1h Yoo5co0i oneiT2ai Sah5hooJ eeQu5ohh Joo3wie4 eiV5ziYa\n"
                + "pozae6Ka ei1ueKae ohhe3The Ahth1ugh ezau6Lee ieR0quei leKaec1o ohJ1ahz8\n"
                + "NeiChi9j aj6Iowiv Phei3ahW ceimoo3C mee4GohS Phoacov1 So7tiun3 bie9Eipi\n"
                + "yei9Aira Shoo4Lei zeet4eiK Ohw9Os5O Fo2philo eil1Eed6 meo7ai9B ooKieg0n\n"
                + "Jeef7hu6 ieK0heed Ohshai7k Igahphi2 esh1Olae iezoh0Xi Queisah4 xoShu8da\n"
                + "aeGh2Ael Eeghu2ie kia0Ohth hohGh7ee Iebo7aez vudah8De eivah1Ei zah6Zook\n"
                + "ichiePe4 phuCeix1 aithaa0X uez2Phoe siezuJi5 wae4ieDe Thu4Rahs Eiquah6h\n"
                + "geeJ5ohf eb9Aique AhPo5jiD veon2Iev yoobaM6o Baith9Oo reexah8B xeedohY2\n"
                + "IbaiRei4 ohxoh4Ah Uegoof9D eth2oo7D Waphoo3i eesh3IQu Aiqu2muL gei1eeJ6\n"
                + "ahW9eure Jiqu8qui Shaeb6Ei eix3eeJo yeth6Shi nie4Iewu ieTh8Lie xei7Biec\n"
                + "eiNuu0ae aN0thoo6 Yie9Iaza aeShai4k uoshe2Me Phoh7ohx Eing5OYe Reiy3ahx\n"
                + "Ietha0ei feeNux0l Aod2Oe5a yui2ahRi Eir1veis thohJ0ph phoo8Xah AD4ejohf\n"
                + "Eik5thi9 Ahy9phoh jaD1eeth aep8aiKi Teibie4w boh2aiDu Soon6joh geiRee7e\n"
                + "Veilah0i Dooz0roh Iemu5Re6 weey8Nie eiNgah3a eiFe6Ahw yae6Iegh Iushae7k\n"
                + "Oosu2phe eM5aiku0 Ooqu2qui Gahxecu0 Oojet8du ta4vaiSh Ohnu6ad9 Joo9juSi\n"
                + "soh2Eem6 hiPh2rei DohL7aik Oc9eihap eith4uoK ueg6tiZo neam4Lah Isah0tai\n"
                + "ek0Is6Ai Aza7Ejee Zeesa3ph OR2Xaire Iequou3e ieCheic3 yaH5phaB phu2aiPi\n"
                + "wooqu4Oo Ahki4chu Oogh5epe Vaepi7ah Fie5ex5i wah8poZe ae5Keuk6 aeL3raey\n"
                + "ohph8AiZ haw2eeQu eeNg0jo7 eeh1Dah9 EiChu8ph aix0Uh6b Ahzah1ii ruch5oFa\n"
                + "quaetu0Z vaeN0eec iGheer2K ash7ieR0 Oa8eepua So7ootha she3Shee et4Ooz9n\n"
                + "EiV0kahc uthiiPh6 noorok2N ahY7Kalo koo0Oi1a sie4Aech Xee9iawo KaiNgod6\n"
                + "un4We7ao Habuec2o ohF0aewu Dohl8awi ebiC9ee3 Sei1ea1v Kiey6Xah ooSei4hu\n"
                + "ahaegh4Y Idaef7ce taem9Eic KeeD9zee oPhi0eij Gajoh0ri Aish8ies ewenie2A\n"
                + "Ohsh1aos aiZ3ahco eith4Cho maeM1Ahm Oojoosh6 aiLi9puv eQuoo0oo ohY2Xi0j\n"
                + "poe1aeXi Veetahy7 ohThoaf1 oca4Xi7a FaHieB3B ieCui8wi eaLoCh0T AiXai3xu\n"
                + "Xaitoo5N reiVae8a Aix8Aeh8 bei9ohGh xiN8aer3 riehee8D Ash0Isha mieG5eid\n"
                + "\n"
                + "ASCII chars from 32 up to 255:\n";
        // Appends the single-byte characters 32 to 254, decoded with the platform default charset.
        int i;
        for (i = 32; i < 255; i++) {
            inputString += new String(new byte[]{(byte) i});
            // Breaks the line after every 16 characters: the first line holds 32 to 47 and the
            // break follows 47; the last line holds 240 to 254, only 15 characters, with no
            // closing newline.
            if ((i + 1) % 16 == 0 && i != 255) {
                inputString += "\n";
            }
        }
        // This length counts chars, while the getBytes call below encodes with the platform
        // default charset, so for the high characters the number of bytes given to the encoder can
        // differ.
        System.err.println("The original data (length "
                + inputString.length() + "):");
        System.err.println("--------------------------------");
        System.err.println(inputString);
        System.err.println("-------------------------------");
        encoder.write(inputString.getBytes());
        // Closing is required before reading bos, since an ExternalPSEncodeFilter only copies its
        // encoded output to the target during close.
        encoder.close();
        // The whole encoded result is taken as one array only after the encoder is closed.
        byte[] b = bos.toByteArray();

        System.err.println();
        System.err.println("The encoded data (length "
                + b.length + "):");
        System.err.println("-------------------------------");
        // Writes the raw encoded bytes to stderr unchanged rather than as a string, so any binary
        // filter output appears byte for byte.
        System.err.write(b);
        System.err.println();
        System.err.println("-------------------------------");
    }
}
