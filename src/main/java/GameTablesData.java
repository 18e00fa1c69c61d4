/**
 * Builders for the GameTables fields (kept out of the interface: the emulator rejects static methods in interfaces).
 */
final class GameTablesData {

    // =========================================================================
    //   Table Builders
    // =========================================================================

    static short[][] buildStatTemplates() {
        // Each of the 37 rows gets its own newly allocated array, so no two rows share storage,
        // even where their values match. Row lengths differ: 40 for rows 0-3, 47 for row 4, 77 for
        // rows 5 and 6, and 37 for the rest, so no single fixed length can be assumed. Any slot
        // not assigned below stays 0, the default for a new short array.
        short[][] result = new short[37][];
        // Holds the row being built. Each block allocates a new array before writing into it, so
        // the row already stored in result is never changed by the next block.
        short[] v;

        // Template 1 (40 elements)
        v = new short[40]; v[0]=1;
        // In rows 0-3, index 7 runs 48, 49, 50, 51: the label numbers that GenData.label turns
        // into the four hero names. Most other fields in these rows sit four apart (11, 15, 19,
        // 23, 27, 31), and a closing group fills 34-39. Assigning a constant to a short compiles
        // only if it lies in -32768..32767, so an out-of-range value here fails at build time
        // instead of wrapping.
        v[6]=49; v[7]=48; v[8]=50; v[11]=200; v[15]=70; v[19]=45; v[23]=25; v[27]=1; v[31]=20; v[34]=20; v[35]=100; v[36]=7; v[37]=2; v[38]=15; v[39]=3;
        // The "Template n" comments count from 1, so Template n is stored in result[n - 1];
        // Template 1 goes to slot 0.
        result[0] = v;
        // Template 2 (40 elements)
        v = new short[40]; v[0]=1;
        // Row 1 differs from row 0 only at indices 6, 7, 8, 37 and 39, which hold 50, 49, 52, 93
        // and 96 in place of 49, 48, 50, 2 and 3.
        v[6]=50; v[7]=49; v[8]=52; v[11]=200; v[15]=70; v[19]=45; v[23]=25; v[27]=1; v[31]=20; v[34]=20; v[35]=100; v[36]=7; v[37]=93; v[38]=15; v[39]=96;
        result[1] = v;
        // Template 3 (40 elements)
        v = new short[40]; v[0]=1;
        // Row 2 keeps the stride-four values of rows 0 and 1 and puts 50 at index 7, the label of
        // the third hero name.
        v[6]=66; v[7]=50; v[8]=63; v[11]=200; v[15]=70; v[19]=45; v[23]=25; v[27]=1; v[31]=20; v[34]=20; v[35]=100; v[36]=7; v[37]=2; v[38]=15; v[39]=3;
        result[2] = v;
        // Template 4 (40 elements)
        v = new short[40]; v[0]=1;
        // Row 3 has label 51 at index 7, which GenData.label returns as 紫弈. Its tail 1, 15, 2 at
        // indices 37-39 differs from row 0's 2, 15, 3 only at the two ends.
        v[6]=71; v[7]=51; v[8]=65; v[11]=200; v[15]=70; v[19]=45; v[23]=25; v[27]=1; v[31]=20; v[34]=20; v[35]=100; v[36]=7; v[37]=1; v[38]=15; v[39]=2;
        result[3] = v;
        // Template 5 (47 elements)
        v = new short[47]; v[0]=1;
        // Row 4 is laid out differently from rows 0-3. The closing group 20, 100, 7, 1, 15, 2 sits
        // at 41-46 instead of 34-39, seven places later. The four values 60, 25, 10, 15 appear
        // twice at stride four, at indices 10-22 and 26-38. Index 6 stays 0 here, unlike every
        // other row.
        v[2]=4; v[3]=24; v[7]=50; v[10]=60; v[14]=25; v[18]=10; v[22]=15; v[26]=60; v[30]=25; v[34]=10; v[38]=15; v[41]=20; v[42]=100; v[43]=7; v[44]=1; v[45]=15; v[46]=2;
        result[4] = v;
        // Template 6 (77 elements)
        v = new short[77]; v[0]=1;
        // Rows 5 and 6 repeat row 4's first 43 values and add 52 at index 6. From index 43 on,
        // they replace row 4's 7, 1, 15, 2 with a longer list of pairs.
        v[2]=4; v[3]=24; v[6]=52; v[7]=50; v[10]=60; v[14]=25; v[18]=10; v[22]=15; v[26]=60; v[30]=25; v[34]=10; v[38]=15; v[41]=20; v[42]=100;
        // Indices 43-76 hold 17 pairs. The first value of each pair climbs 2, 3, 5, ... 23 with no
        // repeats; the second lies between 133 and 188. For example, the first pair is 2 and 174
        // and the last is 23 and 188.
        v[43]=2; v[44]=174; v[45]=3; v[46]=177; v[47]=5; v[48]=180; v[49]=6; v[50]=133; v[51]=7; v[52]=175; v[53]=9; v[54]=178; v[55]=11; v[56]=176; v[57]=12; v[58]=134; v[59]=14; v[60]=181; v[61]=16; v[62]=179; v[63]=17; v[64]=182; v[65]=18; v[66]=183; v[67]=19; v[68]=184; v[69]=20; v[70]=186; v[71]=21; v[72]=185; v[73]=22; v[74]=187; v[75]=23; v[76]=188;
        result[5] = v;
        // Template 7 (77 elements)
        v = new short[77]; v[0]=1;
        v[2]=4; v[3]=24; v[6]=52; v[7]=50; v[10]=60; v[14]=25; v[18]=10; v[22]=15; v[26]=60; v[30]=25; v[34]=10; v[38]=15; v[41]=20; v[42]=100;
        v[43]=2; v[44]=174; v[45]=3; v[46]=177; v[47]=5; v[48]=180; v[49]=6; v[50]=133; v[51]=7; v[52]=175; v[53]=9; v[54]=178; v[55]=11; v[56]=176; v[57]=12; v[58]=134; v[59]=14; v[60]=181; v[61]=16; v[62]=179; v[63]=17; v[64]=182; v[65]=18; v[66]=183; v[67]=19; v[68]=184; v[69]=20; v[70]=186; v[71]=21; v[72]=185; v[73]=22; v[74]=187; v[75]=23; v[76]=188;
        // Row 6 holds exactly the values of row 5 but in a separate array, so editing one row
        // leaves the other unchanged.
        result[6] = v;
        // Template 8 (37 elements)
        v = new short[37]; v[0]=1; v[1]=1;
        // Index 11 is 153 here. From row 9 to row 21 that field climbs 248, 364, 505 ... 5434 by a
        // growing step (116, 141, 172 and so on), and index 19 rises alongside it from 99 to 512.
        v[6]=51; v[7]=48; v[8]=50; v[11]=153; v[19]=74; v[23]=4; v[31]=19; v[34]=20; v[35]=100;
        result[7] = v;
        // Template 9 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=51; v[7]=48; v[8]=50; v[11]=75; v[19]=50; v[23]=1; v[31]=12; v[34]=20; v[35]=100;
        // Unlike its neighbours, row 8 sets no value at index 1, so it reads as 0 there.
        result[8] = v;
        // Template 10 (37 elements)
        v = new short[37]; v[0]=1; v[1]=2;
        v[6]=51; v[7]=48; v[8]=50; v[11]=248; v[19]=99; v[23]=9; v[31]=25; v[34]=50; v[35]=100;
        // Index 34 is 50 in this row, while rows 7 and 8 hold 20 there and the later rows of this
        // block hold 30 or 40.
        result[9] = v;
        // Template 11 (37 elements)
        v = new short[37]; v[0]=1; v[1]=3;
        v[6]=51; v[7]=48; v[8]=50; v[11]=364; v[19]=125; v[23]=16; v[31]=36; v[34]=40; v[35]=100;
        result[10] = v;
        // Template 12 (37 elements)
        v = new short[37]; v[0]=1; v[1]=4;
        v[6]=51; v[7]=48; v[8]=50; v[11]=505; v[19]=152; v[23]=25; v[31]=41; v[34]=40; v[35]=100;
        result[11] = v;
        // Template 13 (37 elements)
        v = new short[37]; v[0]=1; v[1]=5;
        v[6]=51; v[7]=48; v[8]=50; v[11]=677; v[19]=181; v[23]=36; v[31]=50; v[34]=30; v[35]=100;
        result[12] = v;
        // Template 14 (37 elements)
        v = new short[37]; v[0]=1; v[1]=6;
        v[6]=51; v[7]=48; v[8]=50; v[11]=887; v[19]=211; v[23]=49; v[31]=60; v[34]=40; v[35]=100;
        result[13] = v;
        // Template 15 (37 elements)
        v = new short[37]; v[0]=1; v[1]=7;
        // Worked step: index 11 is 887 in row 13 and 1143 here, a rise of 256, which is larger
        // than the rise of 210 between rows 12 and 13.
        v[6]=51; v[7]=48; v[8]=50; v[11]=1143; v[19]=243; v[23]=64; v[31]=71; v[34]=40; v[35]=100;
        result[14] = v;
        // Template 16 (37 elements)
        v = new short[37]; v[0]=1; v[1]=8;
        v[6]=51; v[7]=48; v[8]=50; v[11]=1455; v[19]=276; v[23]=81; v[31]=83; v[34]=40; v[35]=100;
        result[15] = v;
        // Template 17 (37 elements)
        v = new short[37]; v[0]=1; v[1]=9;
        v[6]=51; v[7]=48; v[8]=50; v[11]=1836; v[19]=311; v[23]=100; v[31]=96; v[34]=40; v[35]=100;
        result[16] = v;
        // Template 18 (37 elements)
        v = new short[37]; v[0]=1; v[1]=10;
        v[6]=51; v[7]=48; v[8]=50; v[11]=2301; v[19]=348; v[23]=121; v[31]=111; v[34]=40; v[35]=100;
        result[17] = v;
        // Template 19 (37 elements)
        v = new short[37]; v[0]=1; v[1]=11;
        v[6]=51; v[7]=48; v[8]=50; v[11]=2868; v[19]=386; v[23]=144; v[31]=129; v[34]=40; v[35]=100;
        result[18] = v;
        // Template 20 (37 elements)
        v = new short[37]; v[0]=1; v[1]=12;
        v[6]=51; v[7]=48; v[8]=50; v[11]=3560; v[19]=426; v[23]=169; v[31]=145; v[34]=40; v[35]=100;
        result[19] = v;
        // Template 21 (37 elements)
        v = new short[37]; v[0]=1; v[1]=13;
        v[6]=51; v[7]=48; v[8]=50; v[11]=4404; v[19]=468; v[23]=196; v[31]=164; v[34]=40; v[35]=100;
        result[20] = v;
        // Template 22 (37 elements)
        v = new short[37]; v[0]=1; v[1]=14;
        v[6]=51; v[7]=48; v[8]=50; v[11]=5434; v[19]=512; v[23]=225; v[31]=185; v[34]=40; v[35]=100;
        // Row 21 holds the largest index-1 value in the rows 7-21 block, 14, and row 22 repeats
        // it.
        result[21] = v;
        // Template 23 (37 elements)
        v = new short[37]; v[0]=1; v[1]=14;
        v[6]=51; v[7]=48; v[8]=50;
        result[22] = v;
        // Template 24 (37 elements)
        v = new short[37]; v[0]=1;
        // From row 23 on, every row sets index 36 to 1, a field that rows 7-22 leave at 0. Rows
        // 23, 24 and 31-36 also set index 33 to 1.
        v[6]=52; v[7]=48; v[8]=50; v[11]=3500; v[15]=25; v[19]=420; v[23]=130; v[31]=55; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[23] = v;
        // Template 25 (37 elements)
        v = new short[37]; v[0]=1;
        // Row 24 has 450 at index 15, far above the 20 or 25 that rows 23, 25 and 32-36 hold
        // there.
        v[6]=50; v[7]=48; v[8]=50; v[11]=950; v[15]=450; v[19]=230; v[23]=50; v[27]=1; v[31]=100; v[33]=1; v[34]=20; v[35]=100; v[36]=1;
        result[24] = v;
        // Template 26 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=70; v[7]=48; v[8]=50; v[11]=8800; v[15]=20; v[19]=335; v[23]=75; v[27]=1; v[31]=45; v[34]=20; v[35]=100; v[36]=1;
        result[25] = v;
        // Template 27 (37 elements)
        v = new short[37]; v[0]=1; v[1]=5;
        v[6]=51; v[7]=48; v[8]=50; v[11]=486; v[19]=170; v[23]=36; v[31]=49; v[34]=30; v[35]=100; v[36]=1;
        result[26] = v;
        // Template 28 (37 elements)
        v = new short[37]; v[0]=1; v[1]=6;
        v[6]=51; v[7]=48; v[8]=50; v[11]=639; v[19]=150; v[23]=49; v[31]=59; v[34]=40; v[35]=100; v[36]=1;
        result[27] = v;
        // Template 29 (37 elements)
        v = new short[37]; v[0]=1; v[1]=15;
        // Index 11 reaches 25000 here and 32000 in rows 31 and 36. Since 32000 is close to the
        // short maximum of 32767, this column has little room to grow while the table stays
        // short[][].
        v[6]=51; v[7]=48; v[8]=50; v[11]=25000; v[19]=525; v[23]=170; v[31]=75; v[34]=40; v[35]=100; v[36]=1;
        result[28] = v;
        // Template 30 (37 elements)
        v = new short[37]; v[0]=1; v[1]=6;
        v[6]=69; v[7]=48; v[8]=50; v[11]=25000; v[19]=830; v[23]=275; v[31]=99; v[34]=40; v[35]=100; v[36]=1;
        result[29] = v;
        // Template 31 (37 elements)
        v = new short[37]; v[0]=1; v[1]=17;
        // Index 1 reaches 17 here, the largest value in that column. Across rows 23-36 it is
        // either 0 or one of 5, 6, 15, 16 and 17.
        v[6]=70; v[7]=48; v[8]=50; v[11]=15000; v[19]=415; v[23]=110; v[31]=90; v[34]=40; v[35]=100; v[36]=1;
        result[30] = v;
        // Template 32 (37 elements)
        v = new short[37]; v[0]=1; v[1]=16;
        v[6]=52; v[7]=48; v[8]=50; v[11]=32000; v[19]=675; v[23]=185; v[31]=65; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[31] = v;
        // Template 33 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=52; v[7]=48; v[8]=50; v[11]=10000; v[15]=25; v[19]=420; v[23]=130; v[31]=75; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[32] = v;
        // Template 34 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=52; v[7]=48; v[8]=50; v[11]=25000; v[15]=25; v[19]=600; v[23]=130; v[31]=75; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[33] = v;
        // Template 35 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=52; v[7]=48; v[8]=50; v[11]=25000; v[15]=25; v[19]=600; v[23]=220; v[31]=75; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[34] = v;
        // Template 36 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=52; v[7]=48; v[8]=50; v[11]=25000; v[15]=25; v[19]=650; v[23]=220; v[31]=75; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[35] = v;
        // Template 37 (37 elements)
        v = new short[37]; v[0]=1;
        v[6]=69; v[7]=48; v[8]=50; v[11]=32000; v[15]=25; v[19]=870; v[23]=245; v[31]=120; v[33]=1; v[34]=70; v[35]=100; v[36]=1;
        result[36] = v;

        // Every slot from 0 to 36 is filled above, so no row of the returned array is null.
        return result;
    }

    /**
     * All 41 rows hold the same two shorts: 57, then 0, because index 1 is never written. Each row
     * is its own array, so changing one row's value affects only that row.
     */
    static short[][] buildAttackEffects() {
        short[][] result = new short[41][];
        short[] v;

        // This is row 0; the following 40 blocks repeat the same pair for rows 1 to 40.
        v = new short[2]; v[0]=57;
        result[0] = v;
        v = new short[2]; v[0]=57;
        result[1] = v;
        v = new short[2]; v[0]=57;
        result[2] = v;
        v = new short[2]; v[0]=57;
        result[3] = v;
        v = new short[2]; v[0]=57;
        result[4] = v;
        v = new short[2]; v[0]=57;
        result[5] = v;
        v = new short[2]; v[0]=57;
        result[6] = v;
        v = new short[2]; v[0]=57;
        result[7] = v;
        v = new short[2]; v[0]=57;
        result[8] = v;
        v = new short[2]; v[0]=57;
        result[9] = v;
        v = new short[2]; v[0]=57;
        result[10] = v;
        v = new short[2]; v[0]=57;
        result[11] = v;
        v = new short[2]; v[0]=57;
        result[12] = v;
        v = new short[2]; v[0]=57;
        result[13] = v;
        v = new short[2]; v[0]=57;
        result[14] = v;
        v = new short[2]; v[0]=57;
        result[15] = v;
        v = new short[2]; v[0]=57;
        result[16] = v;
        v = new short[2]; v[0]=57;
        result[17] = v;
        v = new short[2]; v[0]=57;
        result[18] = v;
        v = new short[2]; v[0]=57;
        result[19] = v;
        v = new short[2]; v[0]=57;
        result[20] = v;
        v = new short[2]; v[0]=57;
        result[21] = v;
        v = new short[2]; v[0]=57;
        result[22] = v;
        v = new short[2]; v[0]=57;
        result[23] = v;
        v = new short[2]; v[0]=57;
        result[24] = v;
        v = new short[2]; v[0]=57;
        result[25] = v;
        v = new short[2]; v[0]=57;
        result[26] = v;
        v = new short[2]; v[0]=57;
        result[27] = v;
        v = new short[2]; v[0]=57;
        result[28] = v;
        v = new short[2]; v[0]=57;
        result[29] = v;
        v = new short[2]; v[0]=57;
        result[30] = v;
        v = new short[2]; v[0]=57;
        result[31] = v;
        v = new short[2]; v[0]=57;
        result[32] = v;
        v = new short[2]; v[0]=57;
        result[33] = v;
        v = new short[2]; v[0]=57;
        result[34] = v;
        v = new short[2]; v[0]=57;
        result[35] = v;
        v = new short[2]; v[0]=57;
        result[36] = v;
        v = new short[2]; v[0]=57;
        result[37] = v;
        v = new short[2]; v[0]=57;
        result[38] = v;
        v = new short[2]; v[0]=57;
        result[39] = v;
        v = new short[2]; v[0]=57;
        result[40] = v;

        // Every slot from 0 to 40 is assigned, so the returned array has no null rows.
        return result;
    }

    /**
     * Rows 0-25 hold 5 shorts and rows 26-28 hold 8, so only the last three rows have indices 5-7.
     * Index 2 is never written in any row and stays 0.
     */
    static short[][] buildRewardTable() {
        short[][] result = new short[29][];
        short[] v;

        // Reward entry #0 (5 elements)
        v = new short[5]; v[0]=40; v[1]=5; v[3]=26;
        // Rows 0-14 climb together. Index 0 rises from 40 to 1012, and index 1 rises by 5 a row,
        // giving 5, 10, ... 75; row n holds 5 * (n + 1). Rows 0 and 1 leave index 4 at 0.
        result[0] = v;
        // Reward entry #1 (5 elements)
        v = new short[5]; v[0]=64; v[1]=10; v[3]=27;
        result[1] = v;
        // Reward entry #2 (5 elements)
        v = new short[5]; v[0]=96; v[1]=15; v[3]=61; v[4]=2;
        result[2] = v;
        // Reward entry #3 (5 elements)
        v = new short[5]; v[0]=123; v[1]=20; v[3]=60; v[4]=1;
        // Rows 3-14 all pair 60 at index 3 with 1 at index 4; among these rows only indices 0 and
        // 1 change.
        result[3] = v;
        // Reward entry #4 (5 elements)
        v = new short[5]; v[0]=160; v[1]=25; v[3]=60; v[4]=1;
        result[4] = v;
        // Reward entry #5 (5 elements)
        v = new short[5]; v[0]=206; v[1]=30; v[3]=60; v[4]=1;
        result[5] = v;
        // Reward entry #6 (5 elements)
        v = new short[5]; v[0]=250; v[1]=35; v[3]=60; v[4]=1;
        result[6] = v;
        // Reward entry #7 (5 elements)
        v = new short[5]; v[0]=305; v[1]=40; v[3]=60; v[4]=1;
        result[7] = v;
        // Reward entry #8 (5 elements)
        v = new short[5]; v[0]=369; v[1]=45; v[3]=60; v[4]=1;
        result[8] = v;
        // Reward entry #9 (5 elements)
        v = new short[5]; v[0]=442; v[1]=50; v[3]=60; v[4]=1;
        result[9] = v;
        // Reward entry #10 (5 elements)
        v = new short[5]; v[0]=527; v[1]=55; v[3]=60; v[4]=1;
        result[10] = v;
        // Reward entry #11 (5 elements)
        v = new short[5]; v[0]=624; v[1]=60; v[3]=60; v[4]=1;
        result[11] = v;
        // Reward entry #12 (5 elements)
        v = new short[5]; v[0]=736; v[1]=65; v[3]=60; v[4]=1;
        result[12] = v;
        // Reward entry #13 (5 elements)
        v = new short[5]; v[0]=864; v[1]=70; v[3]=60; v[4]=1;
        result[13] = v;
        // Reward entry #14 (5 elements)
        v = new short[5]; v[0]=1012; v[1]=75; v[3]=60; v[4]=1;
        result[14] = v;
        // Reward entry #15 (5 elements)
        v = new short[5]; v[0]=20000; v[1]=3000; v[3]=4; v[4]=16;
        // Rows 15-17 share 20000 at index 0 and hold thousands at index 1 (3000, 5000, 2000), far
        // above row 14's 75.
        result[15] = v;
        // Reward entry #16 (5 elements)
        v = new short[5]; v[0]=20000; v[1]=5000; v[3]=58; v[4]=25;
        result[16] = v;
        // Reward entry #17 (5 elements)
        v = new short[5]; v[0]=20000; v[1]=2000; v[3]=4; v[4]=32;
        result[17] = v;
        // Reward entry #18 (5 elements)
        v = new short[5]; v[0]=30; v[3]=26; v[4]=16;
        result[18] = v;
        // Reward entry #19 (5 elements)
        v = new short[5]; v[0]=40; v[1]=2; v[3]=58; v[4]=8;
        result[19] = v;
        // Reward entry #20 (5 elements)
        v = new short[5]; v[0]=20; v[3]=52; v[4]=16;
        // Rows 20, 21 and 23 hold identical values (20, 0, 0, 52, 16), but each is a separate
        // array.
        result[20] = v;
        // Reward entry #21 (5 elements)
        v = new short[5]; v[0]=20; v[3]=52; v[4]=16;
        result[21] = v;
        // Reward entry #22 (5 elements)
        v = new short[5]; v[0]=20; v[3]=4; v[4]=16;
        result[22] = v;
        // Reward entry #23 (5 elements)
        v = new short[5]; v[0]=20; v[3]=52; v[4]=16;
        result[23] = v;
        // Reward entry #24 (5 elements)
        v = new short[5]; v[0]=5; v[1]=4; v[3]=4; v[4]=2;
        result[24] = v;
        // Reward entry #25 (5 elements)
        v = new short[5]; v[0]=5; v[1]=5; v[3]=50; v[4]=1;
        result[25] = v;
        // Reward entry #26 (8 elements)
        v = new short[8]; v[0]=5; v[1]=5; v[3]=50; v[4]=1; v[5]=2; v[6]=53; v[7]=3;
        // Rows 26-28 extend the five-value layout with 2, then 53 or 54, then 3 at indices 5-7.
        // Rows 26 and 28 differ only at index 1, which is 5 in one and 1 in the other.
        result[26] = v;
        // Reward entry #27 (8 elements)
        v = new short[8]; v[3]=51; v[4]=1; v[5]=2; v[6]=54; v[7]=3;
        // Row 27 leaves indices 0-2 at 0, and uses 51 and 54 where rows 26 and 28 use 50 and 53.
        result[27] = v;
        // Reward entry #28 (8 elements)
        v = new short[8]; v[0]=5; v[1]=1; v[3]=50; v[4]=1; v[5]=2; v[6]=53; v[7]=3;
        result[28] = v;

        // All 29 slots are filled, so no row of the result is null.
        return result;
    }

    /**
     * The table is int rather than short because entries at indices 31-35 (61400 to 99999) exceed
     * the short maximum of 32767. Index 0 is never assigned and stays 0.
     */
    static int[] buildExpTable() {
        int[] result = new int[100];
        // From index 1, the values rise by a step that grows by 50 each time. For example, 200 to
        // 350 is +150, 350 to 550 is +200 and 550 to 800 is +250, up to 2800 to 3350 (+550) at
        // index 10. After that, 3350 to 3750 is only +400.
        result[1]=200; result[2]=350; result[3]=550; result[4]=800;
        result[5]=1100; result[6]=1450; result[7]=1850; result[8]=2300;
        result[9]=2800; result[10]=3350; result[11]=3750; result[12]=4310;
        result[13]=4960; result[14]=5700; result[15]=6560; result[16]=7540;
        result[17]=8670; result[18]=9970; result[19]=11470; result[20]=13190;
        result[21]=15170; result[22]=17450; result[23]=20070; result[24]=23080;
        result[25]=26540; result[26]=30520; result[27]=31100; result[28]=32000;
        // Indices 28-30 all hold 32000, so these neighbours are equal rather than rising. Index 31
        // then jumps to 61400.
        result[29]=32000; result[30]=32000; result[31]=61400; result[32]=70610;
        // Index 35 holds 99999, the largest value in the table, and index 36 drops to 3000.
        result[33]=81200; result[34]=93380; result[35]=99999; result[36]=3000;
        // Indices 36-99 all hold 3000, so every value past index 35 is smaller than the values
        // before it.
        result[37]=3000; result[38]=3000; result[39]=3000; result[40]=3000;
        result[41]=3000; result[42]=3000; result[43]=3000; result[44]=3000;
        result[45]=3000; result[46]=3000; result[47]=3000; result[48]=3000;
        result[49]=3000; result[50]=3000; result[51]=3000; result[52]=3000;
        result[53]=3000; result[54]=3000; result[55]=3000; result[56]=3000;
        result[57]=3000; result[58]=3000; result[59]=3000; result[60]=3000;
        result[61]=3000; result[62]=3000; result[63]=3000; result[64]=3000;
        result[65]=3000; result[66]=3000; result[67]=3000; result[68]=3000;
        result[69]=3000; result[70]=3000; result[71]=3000; result[72]=3000;
        result[73]=3000; result[74]=3000; result[75]=3000; result[76]=3000;
        result[77]=3000; result[78]=3000; result[79]=3000; result[80]=3000;
        result[81]=3000; result[82]=3000; result[83]=3000; result[84]=3000;
        result[85]=3000; result[86]=3000; result[87]=3000; result[88]=3000;
        result[89]=3000; result[90]=3000; result[91]=3000; result[92]=3000;
        result[93]=3000; result[94]=3000; result[95]=3000; result[96]=3000;
        result[97]=3000; result[98]=3000; result[99]=3000;
        // All 100 entries are returned, so the valid indices are 0-99.
        return result;
    }

    /**
     * Rows run from 16 to 19 shorts, so indices 16-18 exist only in the longer rows. Index 8 is
     * 100 in every row.
     */
    static short[][] buildSkillTable() {
        short[] unusedEntry = {50, 3, 53, 3};
        short[][] result = new short[53][];
        short[] v;

        // Skill 0 (16 elements)
        v = new short[16]; v[0]=-1; v[4]=-3; v[8]=100;
        result[0] = v;
        // Skill 1 (16 elements)
        v = new short[16]; v[0]=66; v[2]=67; v[4]=-1; v[5]=1; v[6]=15; v[7]=13; v[8]=100; v[11]=64;
        result[1] = v;
        // Skill 2 (17 elements)
        v = new short[17]; v[0]=68; v[2]=69; v[4]=-1; v[6]=20; v[8]=100; v[10]=4; v[11]=60; v[14]=-1; v[15]=3; v[16]=27;
        result[2] = v;
        // Skill 3 (16 elements)
        v = new short[16]; v[0]=70; v[2]=71; v[4]=-2; v[5]=1; v[6]=35; v[7]=100; v[8]=100; v[11]=63; v[14]=3;
        result[3] = v;
        // Skill 4 (19 elements)
        v = new short[19]; v[0]=72; v[1]=1; v[2]=73; v[4]=-1; v[5]=1; v[6]=60; v[8]=100; v[11]=58; v[14]=-1; v[15]=2; v[16]=100; v[17]=350; v[18]=120;
        result[4] = v;
        // Skill 5 (17 elements)
        v = new short[17]; v[0]=74; v[1]=1; v[2]=75; v[4]=-1; v[6]=110; v[8]=100; v[10]=2; v[11]=55; v[14]=-1; v[15]=8; v[16]=200;
        result[5] = v;
        // Skill 6 (16 elements)
        v = new short[16]; v[0]=76; v[1]=1; v[2]=77; v[4]=-2; v[5]=1; v[6]=85; v[7]=75; v[8]=100; v[11]=67; v[14]=4;
        result[6] = v;
        // Skill 7 (17 elements)
        v = new short[17]; v[0]=78; v[2]=79; v[4]=-1; v[6]=10; v[7]=30; v[8]=100; v[11]=59; v[14]=-1; v[15]=5; v[16]=20;
        result[7] = v;
        // Skill 8 (17 elements)
        v = new short[17]; v[0]=80; v[2]=81; v[4]=-1; v[5]=1; v[6]=25; v[7]=-100; v[8]=100; v[10]=2; v[11]=62; v[14]=-1; v[15]=1; v[16]=100;
        result[8] = v;
        // Skill 9 (16 elements)
        v = new short[16]; v[0]=82; v[2]=83; v[4]=-2; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[11]=56; v[14]=1;
        result[9] = v;
        // Skill 10 (17 elements)
        v = new short[17]; v[0]=84; v[1]=1; v[2]=85; v[4]=-2; v[6]=60; v[7]=30; v[8]=100; v[11]=59; v[12]=1; v[14]=-1; v[15]=5; v[16]=10;
        result[10] = v;
        // Skill 11 (17 elements)
        v = new short[17]; v[0]=86; v[1]=1; v[2]=87; v[4]=-1; v[5]=1; v[6]=30; v[8]=100; v[10]=2; v[11]=66; v[14]=-1; v[15]=11; v[16]=-50;
        result[11] = v;
        // Skill 12 (19 elements)
        v = new short[19]; v[0]=88; v[1]=1; v[2]=89; v[4]=-2; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[11]=61; v[14]=-1; v[15]=2; v[16]=100; v[17]=250; v[18]=80;
        result[12] = v;
        // Skill 13 (17 elements)
        v = new short[17]; v[0]=90; v[2]=91; v[4]=-1; v[8]=100; v[11]=65; v[14]=-1; v[15]=3; v[16]=40;
        result[13] = v;
        // Skill 14 (16 elements)
        v = new short[16]; v[0]=92; v[2]=93; v[4]=-1; v[5]=1; v[7]=450; v[8]=100; v[11]=68; v[14]=2;
        result[14] = v;
        // Skill 15 (16 elements)
        v = new short[16]; v[0]=94; v[2]=95; v[4]=-1; v[5]=1; v[7]=600; v[8]=100; v[11]=69; v[14]=2;
        result[15] = v;
        // Skill 16 (17 elements)
        v = new short[17]; v[0]=96; v[2]=97; v[4]=-1; v[6]=50; v[7]=50; v[8]=100; v[11]=59; v[12]=2; v[14]=-1; v[15]=5; v[16]=15;
        result[16] = v;
        // Skill 17 (16 elements)
        v = new short[16]; v[0]=98; v[2]=99; v[4]=-2; v[5]=1; v[6]=65; v[7]=75; v[8]=100; v[11]=71; v[14]=3;
        result[17] = v;
        // Skill 18 (17 elements)
        v = new short[17]; v[0]=100; v[2]=101; v[4]=-2; v[5]=1; v[6]=85; v[7]=10; v[8]=100; v[10]=4; v[11]=58; v[12]=1; v[14]=-1; v[15]=3; v[16]=-25;
        result[18] = v;
        // Skill 19 (16 elements)
        v = new short[16]; v[0]=102; v[2]=103; v[4]=-1; v[5]=1; v[6]=75; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[12]=2; v[14]=-1; v[15]=9;
        // Row 19 has -1 at index 14 but only 16 shorts, so its index 15 (value 9) is the last
        // element and index 16 does not exist.
        result[19] = v;
        // Skill 20 (17 elements)
        v = new short[17]; v[0]=104; v[2]=105; v[4]=-2; v[6]=50; v[7]=10; v[8]=100; v[10]=4; v[11]=64; v[12]=1; v[14]=-1; v[15]=4; v[16]=15;
        result[20] = v;
        // Skill 21 (16 elements)
        v = new short[16]; v[0]=106; v[2]=107; v[4]=-2; v[5]=1; v[6]=50; v[7]=65; v[8]=100; v[11]=61; v[14]=3;
        result[21] = v;
        // Skill 22 (19 elements)
        v = new short[19]; v[0]=108; v[2]=109; v[4]=-1; v[5]=1; v[6]=35; v[7]=10; v[8]=100; v[11]=76; v[14]=-1; v[15]=2; v[16]=100; v[17]=700; v[18]=120;
        result[22] = v;
        // Skill 23 (16 elements)
        v = new short[16]; v[0]=110; v[2]=111; v[4]=-1; v[5]=1; v[6]=75; v[7]=10; v[8]=100; v[10]=3; v[11]=66; v[14]=-1; v[15]=6;
        result[23] = v;
        // Skill 24 (16 elements)
        v = new short[16]; v[0]=112; v[2]=113; v[4]=-2; v[5]=1; v[6]=100; v[7]=75; v[8]=100; v[11]=74; v[14]=3;
        result[24] = v;
        // Skill 25 (16 elements)
        v = new short[16]; v[0]=114; v[2]=115; v[4]=-1; v[5]=1; v[6]=60; v[7]=10; v[8]=100; v[11]=75; v[14]=4;
        result[25] = v;
        // Skill 26 (17 elements)
        v = new short[17]; v[0]=116; v[2]=117; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=4; v[11]=72; v[13]=1; v[14]=-1; v[15]=12; v[16]=2;
        result[26] = v;
        // Skill 27 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[11]=73; v[14]=3;
        // Rows 27-39 all reuse labels 118 and 119, which GenData.label returns as the text of
        // skill 27, so all 13 rows show the same name and description.
        result[27] = v;
        // Skill 28 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=65; v[8]=100; v[11]=85; v[14]=3;
        result[28] = v;
        // Skill 29 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-1; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[10]=4; v[11]=86; v[14]=-1; v[15]=6;
        result[29] = v;
        // Skill 30 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=75; v[8]=100; v[11]=87; v[14]=3;
        result[30] = v;
        // Skill 31 (17 elements)
        v = new short[17]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[11]=82; v[14]=-1; v[15]=12; v[16]=-50;
        result[31] = v;
        // Skill 32 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-1; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[10]=4; v[11]=80; v[14]=-1; v[15]=9;
        result[32] = v;
        // Skill 33 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=75; v[8]=100; v[11]=81; v[14]=3;
        result[33] = v;
        // Skill 34 (17 elements)
        v = new short[17]; v[0]=118; v[2]=119; v[4]=-1; v[6]=100; v[7]=80; v[8]=100; v[10]=4; v[11]=78; v[14]=-1; v[15]=4; v[16]=30;
        result[34] = v;
        // Skill 35 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-1; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[10]=3; v[11]=77; v[14]=-1; v[15]=6;
        result[35] = v;
        // Skill 36 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=75; v[8]=100; v[11]=79; v[14]=3;
        result[36] = v;
        // Skill 37 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=85; v[8]=100; v[11]=79; v[14]=3;
        result[37] = v;
        // Skill 38 (17 elements)
        v = new short[17]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=80; v[8]=100; v[10]=3; v[11]=83; v[14]=-1; v[15]=4; v[16]=-30;
        result[38] = v;
        // Skill 39 (16 elements)
        v = new short[16]; v[0]=118; v[2]=119; v[4]=-2; v[5]=1; v[6]=100; v[7]=120; v[8]=100; v[11]=84; v[14]=3;
        result[39] = v;
        // Skill 40 (17 elements)
        v = new short[17]; v[0]=70; v[2]=71; v[4]=-1; v[6]=5; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[15]=3; v[16]=50;
        result[40] = v;
        // Skill 41 (17 elements)
        v = new short[17]; v[0]=72; v[2]=73; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[15]=3; v[16]=-50;
        result[41] = v;
        // Skill 42 (17 elements)
        v = new short[17]; v[0]=74; v[2]=75; v[4]=-1; v[6]=5; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[15]=4; v[16]=50;
        result[42] = v;
        // Skill 43 (17 elements)
        v = new short[17]; v[0]=76; v[2]=77; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[15]=4; v[16]=-50;
        result[43] = v;
        // Skill 44 (18 elements)
        v = new short[18]; v[0]=78; v[2]=79; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[15]=1; v[16]=100; v[17]=-20;
        result[44] = v;
        // Skill 45 (17 elements)
        v = new short[17]; v[0]=80; v[2]=81; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=3; v[11]=58; v[15]=6; v[16]=50;
        result[45] = v;
        // Skill 46 (17 elements)
        v = new short[17]; v[0]=82; v[2]=83; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=2; v[11]=58; v[15]=7; v[16]=50;
        result[46] = v;
        // Skill 47 (17 elements)
        v = new short[17]; v[0]=84; v[2]=85; v[4]=-1; v[6]=5; v[7]=10; v[8]=100; v[10]=4; v[11]=58; v[15]=8; v[16]=100;
        result[47] = v;
        // Skill 48 (17 elements)
        v = new short[17]; v[0]=86; v[2]=87; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[10]=2; v[11]=58; v[15]=9; v[16]=50;
        result[48] = v;
        // Skill 49 (18 elements)
        v = new short[18]; v[0]=88; v[2]=89; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[11]=58; v[13]=1; v[15]=10; v[16]=50; v[17]=10;
        result[49] = v;
        // Skill 50 (17 elements)
        v = new short[17]; v[0]=90; v[2]=91; v[4]=-1; v[6]=5; v[7]=10; v[8]=100; v[10]=4; v[11]=58; v[15]=11; v[16]=20;
        result[50] = v;
        // Skill 51 (17 elements)
        v = new short[17]; v[0]=92; v[2]=93; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[11]=58; v[13]=1; v[15]=12; v[16]=3;
        result[51] = v;
        // Skill 52 (18 elements)
        v = new short[18]; v[0]=94; v[2]=95; v[4]=-1; v[5]=1; v[6]=5; v[7]=10; v[8]=100; v[11]=58; v[15]=2; v[16]=100; v[17]=20;
        result[52] = v;

        // Every slot from 0 to 52 is assigned, so no row is null.
        return result;
    }

    /**
     * Twelve bytes; slots 0, 1, 2, 8 and 10 stay 0, and the others hold values from 24 to 32, well
     * inside the signed byte range.
     */
    static byte[] buildBuffIconFrames() {
        byte[] result = new byte[12];
        result[3]=24; result[4]=27; result[5]=26;
        result[6]=28; result[7]=32; result[9]=31;
        result[11]=30;
        return result;
    }

    /**
     * A flat array of 107 records of 14 shorts each (107 * 14 = 1498). Item i occupies indices 14i
     * to 14i + 13, with its name label at 14i + 6 and its description label at 14i + 7. Item 0's
     * slots are never written, so its name label is 0, which GenData.label returns as "无".
     */
    static short[] buildItemParams() {
        short[] result = new short[1498];
        // Worked position: item 1 starts at index 14, so result[17] is its offset 3. result[20]
        // and result[21] (214 and 215) are its name and description labels, matching
        // GenData.ITEM_NAME[1], and result[23] = 100 is its offset 9.
        result[17]=2; result[20]=214; result[21]=215; result[22]=1; result[23]=100; result[24]=1;
        result[27]=1; result[28]=50; result[31]=6; result[34]=216; result[35]=217; result[36]=1; result[37]=200; result[38]=1;
        result[41]=6; result[44]=20; result[45]=10; result[48]=218; result[49]=219; result[50]=1; result[51]=500; result[52]=1;
        result[53]=1; result[55]=11; result[58]=45; result[59]=15; result[62]=220; result[63]=221; result[64]=1; result[65]=1500; result[66]=1;
        // Offset 9 rises across items 1-6: 100, 200, 500, 1500, 8000, 10000, stored at result[23],
        // [37], [51], [65], [79] and [93].
        result[67]=1; result[69]=16; result[72]=60; result[73]=20; result[76]=222; result[77]=223; result[78]=1; result[79]=8000;
        result[80]=1; result[81]=2; result[83]=21; result[84]=350; result[87]=30; result[90]=224; result[91]=225;
        result[92]=1; result[93]=10000; result[94]=1; result[95]=3; result[97]=26; result[100]=85; result[101]=40;
        result[104]=226; result[105]=227; result[106]=1; result[107]=15000; result[108]=1; result[109]=5; result[111]=28;
        result[112]=350; result[114]=95; result[115]=55; result[118]=228; result[119]=229; result[120]=1; result[122]=1;
        result[123]=4; result[125]=30; result[129]=2; result[132]=230; result[133]=231; result[134]=1; result[135]=100;
        result[136]=1; result[138]=1; result[139]=2; result[141]=35; result[143]=6; result[146]=232; result[147]=233;
        result[148]=1; result[149]=200; result[150]=1; result[152]=1; result[153]=6; result[156]=20; result[157]=10;
        result[160]=234; result[161]=235; result[162]=1; result[163]=500; result[164]=1; result[165]=1; result[166]=1;
        result[167]=11; result[170]=45; result[171]=15; result[174]=236; result[175]=237; result[176]=1; result[177]=1500;
        result[178]=1; result[179]=1; result[180]=1; result[181]=16; result[184]=60; result[185]=20; result[188]=238;
        result[189]=239; result[190]=1; result[191]=8000; result[192]=1; result[193]=2; result[194]=1; result[195]=21;
        // Name labels advance by 2 per item, from 214 for item 1 to 336 for item 62. GenData.label
        // produces "物品" text only for label numbers listed in GenData.ITEM_NAME, so each label
        // used here must appear in that list to get item text rather than a placeholder.
        result[197]=200; result[199]=27; result[202]=240; result[203]=241; result[204]=1; result[205]=10000; result[206]=1;
        result[207]=3; result[208]=1; result[209]=26; result[212]=85; result[213]=37; result[216]=242; result[217]=243;
        result[218]=1; result[219]=13000; result[220]=1; result[221]=4; result[222]=1; result[223]=28; result[225]=300;
        result[226]=95; result[227]=50; result[230]=244; result[231]=245; result[232]=1; result[234]=1; result[235]=5;
        // Offset 8 is 1 for items 1-16 (result[22] through [232]), 2 for items 17-32 (result[246]
        // through [456]), and 3 for items 33-48 (result[470] through [680]).
        result[236]=1; result[237]=30; result[238]=30; result[241]=4; result[244]=246; result[245]=247; result[246]=2;
        result[247]=200; result[248]=2; result[249]=6; result[251]=1; result[252]=80; result[255]=12; result[258]=248;
        result[259]=249; result[260]=2; result[261]=400; result[262]=2; result[263]=6; result[265]=5; result[266]=150;
        result[269]=20; result[272]=250; result[273]=251; result[274]=2; result[275]=1000; result[276]=2; result[277]=7;
        result[279]=10; result[280]=200; result[281]=100; result[283]=30; result[286]=252; result[287]=253; result[288]=2;
        result[289]=3000; result[290]=2; result[291]=7; result[293]=15; result[294]=350; result[295]=130; result[297]=40;
        result[300]=254; result[301]=255; result[302]=2; result[303]=10000; result[304]=2; result[305]=8; result[307]=20;
        result[308]=450; result[309]=160; result[311]=60; result[314]=256; result[315]=257; result[316]=2; result[317]=20000;
        result[318]=2; result[319]=9; result[321]=25; result[322]=700; result[323]=195; result[325]=80; result[328]=258;
        result[329]=259; result[330]=2; result[331]=25000; result[332]=2; result[333]=10; result[335]=28; result[336]=900;
        result[337]=225; result[339]=110; result[342]=260; result[343]=261; result[344]=2; result[346]=2; result[347]=11;
        result[349]=31; result[350]=18; result[351]=20; result[353]=4; result[356]=262; result[357]=263; result[358]=2;
        result[359]=200; result[360]=2; result[361]=6; result[362]=1; result[363]=1; result[364]=45; result[365]=60;
        result[367]=12; result[370]=264; result[371]=265; result[372]=2; result[373]=400; result[374]=2; result[375]=6;
        result[376]=1; result[377]=5; result[378]=90; result[379]=120; result[381]=20; result[384]=266; result[385]=267;
        result[386]=2; result[387]=1000; result[388]=2; result[389]=7; result[390]=1; result[391]=10; result[392]=140;
        result[393]=170; result[395]=30; result[398]=268; result[399]=269; result[400]=2; result[401]=3000; result[402]=2;
        result[403]=7; result[404]=1; result[405]=15; result[406]=215; result[407]=220; result[409]=40; result[412]=270;
        result[413]=271; result[414]=2; result[415]=10000; result[416]=2; result[417]=8; result[418]=1; result[419]=20;
        result[420]=300; result[421]=270; result[423]=55; result[426]=272; result[427]=273; result[428]=2; result[429]=20000;
        result[430]=2; result[431]=9; result[432]=1; result[433]=25; result[434]=450; result[435]=330; result[437]=75;
        result[440]=274; result[441]=275; result[442]=2; result[443]=23000; result[444]=2; result[445]=10; result[446]=1;
        result[447]=28; result[448]=600; result[449]=380; result[451]=100; result[454]=276; result[455]=277; result[456]=2;
        result[458]=2; result[459]=11; result[460]=1; result[461]=31; result[462]=20; result[465]=3; result[468]=278;
        result[469]=279; result[470]=3; result[471]=150; result[472]=3; result[473]=12; result[475]=3; result[476]=35;
        result[479]=6; result[481]=20; result[482]=280; result[483]=281; result[484]=3; result[485]=300; result[486]=3;
        result[487]=12; result[489]=7; result[490]=125; result[493]=10; result[495]=15; result[496]=282; result[497]=283;
        result[498]=3; result[499]=700; result[500]=3; result[501]=13; result[503]=12; result[504]=150; result[507]=15;
        result[509]=40; result[510]=284; result[511]=285; result[512]=3; result[513]=2000; result[514]=3; result[515]=13;
        result[517]=17; result[518]=220; result[520]=100; result[521]=20; result[524]=286; result[525]=287; result[526]=3;
        result[527]=9000; result[528]=3; result[529]=14; result[531]=22; result[532]=300; result[535]=28; result[537]=60;
        result[538]=288; result[539]=289; result[540]=3; result[541]=15000; result[542]=3; result[543]=15; result[545]=27;
        result[546]=450; result[549]=38; result[551]=80; result[552]=290; result[553]=291; result[554]=3; result[555]=20000;
        result[556]=3; result[557]=16; result[559]=29; result[560]=600; result[562]=150; result[563]=50; result[565]=120;
        result[566]=292; result[567]=293; result[568]=3; result[570]=3; result[571]=17; result[573]=32; result[574]=15;
        result[577]=3; result[580]=294; result[581]=295; result[582]=3; result[583]=150; result[584]=3; result[585]=12;
        result[586]=1; result[587]=3; result[588]=25; result[591]=6; result[593]=5; result[594]=296; result[595]=297;
        result[596]=3; result[597]=300; result[598]=3; result[599]=12; result[600]=1; result[601]=7; result[602]=100;
        result[605]=9; result[607]=25; result[608]=298; result[609]=299; result[610]=3; result[611]=700; result[612]=3;
        result[613]=13; result[614]=1; result[615]=12; result[616]=110; result[619]=13; result[621]=60; result[622]=300;
        result[623]=301; result[624]=3; result[625]=2000; result[626]=3; result[627]=13; result[628]=1; result[629]=17;
        result[630]=185; result[633]=17; result[635]=80; result[636]=302; result[637]=303; result[638]=3; result[639]=9000;
        result[640]=3; result[641]=14; result[642]=1; result[643]=22; result[644]=260; result[647]=25; result[649]=135;
        result[650]=304; result[651]=305; result[652]=3; result[653]=15000; result[654]=3; result[655]=15; result[656]=1;
        result[657]=27; result[658]=400; result[659]=100; result[661]=35; result[664]=306; result[665]=307; result[666]=3;
        result[667]=18000; result[668]=3; result[669]=16; result[670]=1; result[671]=29; result[672]=500; result[673]=150;
        result[675]=47; result[678]=308; result[679]=309; result[680]=3; result[682]=3; result[683]=17; result[684]=1;
        result[685]=32; result[688]=35; result[692]=310; result[693]=311; result[695]=100; result[697]=18; result[698]=3;
        result[699]=1; result[702]=70; result[704]=1; result[706]=312; result[707]=313; result[709]=300; result[711]=19;
        result[712]=3; result[713]=4; result[716]=110; result[718]=3; result[720]=314; result[721]=315; result[723]=1000;
        result[725]=20; result[726]=3; result[727]=7; result[730]=150; result[732]=5; result[734]=316; result[735]=317;
        result[737]=2000; result[739]=21; result[740]=3; result[741]=10; result[744]=200; result[747]=50; result[748]=318;
        result[749]=319; result[751]=3000; result[753]=22; result[754]=3; result[755]=13; result[758]=245; result[760]=8;
        result[762]=320; result[763]=321; result[765]=5000; result[767]=23; result[768]=3; result[769]=16; result[772]=285;
        result[774]=10; result[776]=322; result[777]=323; result[779]=8000; result[781]=80; result[782]=3; result[783]=19;
        result[786]=325; result[788]=10; result[790]=324; result[791]=325; result[793]=10000; result[795]=78; result[796]=3;
        result[797]=22; result[798]=300; result[800]=365; result[802]=5; result[804]=326; result[805]=327; result[807]=20000;
        result[809]=81; result[810]=1; result[811]=25; result[813]=400; result[814]=325; result[818]=328; result[819]=329;
        result[821]=20000; result[823]=77; result[825]=25; result[828]=345; result[830]=15; result[832]=330; result[833]=331;
        result[837]=84; result[838]=1; result[839]=28; result[842]=430; result[844]=15; result[846]=332; result[847]=333;
        result[851]=82; result[853]=28; result[854]=300; result[856]=420; result[858]=20; result[859]=40; result[860]=334;
        result[861]=335; result[865]=79; result[866]=1; result[867]=33; result[868]=500; result[870]=500; result[872]=20;
        result[873]=35; result[874]=336; result[875]=337; result[879]=83; result[881]=33; result[882]=100; result[888]=148;
        // result[888] = 148 is item 63's name label (63 * 14 + 6 = 888). Items 63-74 use labels
        // 148 to 171, which are lower than the labels of the items before them.
        result[889]=149; result[891]=50; result[892]=4; result[893]=34; result[897]=70; result[902]=150; result[903]=151;
        result[905]=50; result[906]=4; result[907]=35; result[910]=600; result[916]=152; result[917]=153; result[919]=350;
        result[920]=4; result[921]=36; result[925]=400; result[930]=154; result[931]=155; result[933]=250; result[934]=4;
        result[935]=33; result[938]=2500; result[944]=156; result[945]=157; result[947]=1000; result[948]=4; result[949]=56;
        result[953]=1000; result[958]=158; result[959]=159; result[961]=550; result[962]=4; result[963]=54; result[966]=30;
        result[972]=160; result[973]=161; result[975]=800; result[976]=4; result[977]=57; result[979]=1; result[981]=30;
        result[986]=162; result[987]=163; result[989]=300; result[990]=4; result[991]=55; result[993]=1; result[994]=60;
        result[1000]=164; result[1001]=165; result[1003]=800; result[1004]=4; result[1005]=53; result[1007]=1; result[1009]=60;
        result[1014]=166; result[1015]=167; result[1017]=500; result[1018]=4; result[1019]=58; result[1021]=1; result[1022]=800;
        result[1023]=300; result[1028]=168; result[1029]=169; result[1031]=600; result[1032]=4; result[1033]=54; result[1036]=2000;
        result[1037]=800; result[1042]=170; result[1043]=171; result[1045]=1000; result[1046]=4; result[1047]=59; result[1056]=338;
        result[1057]=339; result[1059]=100; result[1060]=5; result[1061]=40; result[1070]=340; result[1071]=341; result[1073]=100;
        result[1074]=5; result[1075]=61; result[1084]=342; result[1085]=343; result[1087]=100; result[1088]=5; result[1089]=39;
        result[1098]=344; result[1099]=345; result[1101]=100; result[1102]=5; result[1103]=48; result[1112]=346; result[1113]=347;
        result[1115]=100; result[1116]=5; result[1117]=47; result[1126]=348; result[1127]=349; result[1129]=100; result[1130]=5;
        result[1131]=62; result[1140]=350; result[1141]=351; result[1143]=100; result[1144]=5; result[1145]=63; result[1154]=352;
        result[1155]=353; result[1157]=100; result[1158]=5; result[1159]=65; result[1168]=354; result[1169]=355; result[1171]=100;
        // result[1182] = 172 is item 84's name label (84 * 14 + 6 = 1182). Items 84-102 use labels
        // out of numeric order (172, 174, 182, 176, 184, ...), in the same order as
        // GenData.ITEM_NAME.
        result[1172]=5; result[1173]=64; result[1182]=172; result[1183]=173; result[1186]=6; result[1187]=76; result[1196]=174;
        result[1197]=175; result[1200]=6; result[1201]=75; result[1202]=1; result[1210]=182; result[1211]=183; result[1214]=6;
        result[1215]=74; result[1216]=2; result[1224]=176; result[1225]=177; result[1228]=6; result[1229]=73; result[1230]=3;
        result[1238]=184; result[1239]=185; result[1242]=6; result[1243]=76; result[1244]=4; result[1252]=186; result[1253]=187;
        result[1255]=1000; result[1256]=7; result[1257]=45; result[1259]=1; result[1266]=188; result[1267]=189; result[1269]=3000;
        result[1270]=7; result[1271]=44; result[1273]=2; result[1280]=190; result[1281]=191; result[1283]=5000; result[1284]=7;
        result[1285]=41; result[1287]=3; result[1294]=196; result[1295]=197; result[1296]=1; result[1297]=500; result[1298]=8;
        result[1299]=42; result[1301]=1; result[1308]=198; result[1309]=199; result[1310]=2; result[1311]=2000; result[1312]=8;
        result[1313]=42; result[1315]=7; result[1322]=200; result[1323]=201; result[1324]=3; result[1325]=5000; result[1326]=8;
        result[1327]=42; result[1329]=15; result[1336]=202; result[1337]=203; result[1338]=7; result[1339]=500; result[1340]=8;
        result[1341]=42; result[1342]=1; result[1343]=1; result[1350]=204; result[1351]=205; result[1352]=8; result[1353]=2000;
        result[1354]=8; result[1355]=42; result[1356]=1; result[1357]=7; result[1364]=206; result[1365]=207; result[1366]=9;
        result[1367]=5000; result[1368]=8; result[1369]=42; result[1370]=1; result[1371]=15; result[1378]=208; result[1379]=209;
        result[1380]=16; result[1381]=500; result[1382]=8; result[1383]=42; result[1384]=3; result[1385]=1; result[1392]=210;
        result[1393]=211; result[1394]=17; result[1395]=2000; result[1396]=8; result[1397]=42; result[1398]=3; result[1399]=7;
        result[1406]=212; result[1407]=213; result[1408]=18; result[1409]=5000; result[1410]=8; result[1411]=42; result[1412]=3;
        result[1413]=15; result[1415]=50; result[1420]=192; result[1421]=193; result[1423]=50; result[1424]=9; result[1425]=46;
        // result[1448] = 356 is item 103's name label (103 * 14 + 6). Items 103-106 use 356 to
        // 363, the highest labels in ITEM_NAME.
        result[1428]=50; result[1434]=194; result[1435]=195; result[1437]=50; result[1438]=9; result[1439]=38; result[1448]=356;
        result[1449]=357; result[1451]=100; result[1452]=5; result[1453]=86; result[1462]=358; result[1463]=359; result[1465]=100;
        result[1466]=5; result[1467]=85; result[1476]=360; result[1477]=361; result[1479]=100; result[1480]=4; result[1481]=85;
        // The last write, result[1495], is item 106's offset 11. That item's offsets 12 and 13
        // (result[1496] and [1497]) stay 0, and adding an item 107 would need the length raised to
        // 1512.
        result[1483]=2; result[1490]=362; result[1491]=363; result[1493]=100; result[1494]=10; result[1495]=37;
        // Any offset not written above reads 0 for its item.
        return result;
    }
}
