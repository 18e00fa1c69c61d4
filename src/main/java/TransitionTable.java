public interface TransitionTable {
static short[][] table = new short[][] {//233
	new short[] {(short)-1,(short)-1,(short)31,(short)-1,(short)-1},//row:0

	new short[] {(short)1024,(short)0,(short)427,(short)-1,(short)-1},//row:1

	new short[] {(short)-1,(short)-1,(short)428,(short)-1,(short)-1,(short)1024,(short)0,(short)429,(short)-1,(short)-1,(short)-1,(short)-1,(short)430,(short)-1,(short)-1},//row:2
	new short[] {(short)1024,(short)0,(short)433,(short)-1,(short)-1},//row:3

	new short[] {(short)-1,(short)-1,(short)434,(short)-1,(short)-1,(short)1024,(short)0,(short)435,(short)-1,(short)-1,(short)-1,(short)-1,(short)436,(short)-1,(short)-1,(short)1024,(short)0,(short)437,(short)-1,(short)-1},//row:4
	new short[] {(short)-1,(short)-1,(short)431,(short)-1,(short)-1,(short)-1,(short)-1,(short)432,(short)-1,(short)-1},//row:5
	new short[] {(short)1024,(short)0,(short)439,(short)-1,(short)-1,(short)1024,(short)0,(short)440,(short)-1,(short)-1},//row:6
	new short[] {(short)1024,(short)0,(short)441,(short)-1,(short)-1,(short)-1,(short)-1,(short)442,(short)-1,(short)-1,(short)1024,(short)0,(short)443,(short)-1,(short)-1,(short)1024,(short)0,(short)444,(short)-1,(short)-1,(short)-1,(short)-1,(short)445,(short)-1,(short)-1,(short)1024,(short)0,(short)446,(short)-1,(short)-1,(short)-1,(short)-1,(short)447,(short)-1,(short)-1,(short)-1,(short)-1,(short)448,(short)-1,(short)-1},//row:7
	new short[] {(short)1024,(short)0,(short)490,(short)-1,(short)-1,(short)-1,(short)-1,(short)491,(short)-1,(short)-1,(short)1024,(short)0,(short)492,(short)-1,(short)-1,(short)-1,(short)-1,(short)493,(short)-1,(short)-1},//row:8
	new short[] {(short)-1,(short)-1,(short)461,(short)-1,(short)-1,(short)1024,(short)0,(short)462,(short)-1,(short)-1,(short)-1,(short)-1,(short)463,(short)-1,(short)-1,(short)1024,(short)0,(short)464,(short)-1,(short)-1,(short)-1,(short)-1,(short)465,(short)-1,(short)-1,(short)1024,(short)0,(short)466,(short)-1,(short)-1},//row:9
	new short[] {(short)1024,(short)0,(short)480,(short)-1,(short)-1,(short)-1,(short)-1,(short)481,(short)-1,(short)-1,(short)1024,(short)0,(short)482,(short)-1,(short)-1,(short)-1,(short)-1,(short)483,(short)-1,(short)-1,(short)1024,(short)0,(short)484,(short)-1,(short)-1,(short)-1,(short)-1,(short)485,(short)-1,(short)-1,(short)-1,(short)-1,(short)486,(short)-1,(short)-1,(short)1024,(short)0,(short)487,(short)-1,(short)-1},//row:10
	new short[] {(short)1024,(short)0,(short)452,(short)-1,(short)-1,(short)-1,(short)-1,(short)453,(short)-1,(short)-1,(short)1024,(short)0,(short)454,(short)-1,(short)-1,(short)-1,(short)-1,(short)455,(short)-1,(short)-1,(short)1024,(short)0,(short)456,(short)-1,(short)-1,(short)-1,(short)-1,(short)457,(short)-1,(short)-1,(short)1024,(short)0,(short)458,(short)-1,(short)-1},//row:11
	new short[] {(short)-1,(short)-1,(short)450,(short)-1,(short)-1},//row:12
	new short[] {(short)-1,(short)-1,(short)466,(short)-1,(short)-1},//row:13
	new short[] {(short)-1,(short)-1,(short)502,(short)-1,(short)-1},//row:14
	new short[] {(short)-1,(short)-1,(short)459,(short)-1,(short)-1},//row:15
	new short[] {(short)-1,(short)-1,(short)488,(short)-1,(short)-1},//row:16
	new short[] {(short)-1,(short)-1,(short)593,(short)-1,(short)-1},//row:17
	new short[] {(short)-1,(short)-1,(short)667,(short)-1,(short)-1},//row:18
	new short[] {(short)-1,(short)-1,(short)595,(short)-1,(short)-1},//row:19
	new short[] {(short)-1,(short)-1,(short)597,(short)-1,(short)-1},//row:20
	new short[] {(short)1024,(short)0,(short)467,(short)-1,(short)-1,(short)-1,(short)-1,(short)468,(short)-1,(short)-1,(short)1024,(short)0,(short)469,(short)-1,(short)-1,(short)-1,(short)-1,(short)470,(short)-1,(short)-1},//row:21
	new short[] {(short)-1,(short)-1,(short)471,(short)-1,(short)-1},//row:22
	new short[] {(short)-1,(short)-1,(short)573,(short)-1,(short)-1},//row:23

	new short[] {(short)-1,(short)-1,(short)472,(short)-1,(short)-1},//row:24
	new short[] {(short)-1,(short)-1,(short)473,(short)-1,(short)-1},//row:25
	new short[] {(short)-1,(short)-1,(short)571,(short)-1,(short)-1,(short)1024,(short)0,(short)572,(short)-1,(short)-1,(short)-1,(short)-1,(short)573,(short)-1,(short)-1},//row:26
	new short[] {(short)1024,(short)0,(short)574,(short)-1,(short)-1},//row:27
	new short[] {(short)-1,(short)-1,(short)575,(short)-1,(short)-1},//row:28

	new short[] {(short)-1,(short)-1,(short)577,(short)-1,(short)-1},//row:29
	new short[] {(short)-1,(short)-1,(short)571,(short)-1,(short)-1},//row:30
	new short[] {(short)-1,(short)-1,(short)644,(short)-1,(short)-1},//row:31
	new short[] {(short)1024,(short)0,(short)618,(short)-1,(short)-1,(short)-1,(short)-1,(short)619,(short)-1,(short)-1,(short)1024,(short)0,(short)620,(short)-1,(short)-1,(short)-1,(short)-1,(short)621,(short)-1,(short)-1},//row:32
	new short[] {(short)1024,(short)0,(short)622,(short)-1,(short)-1},//row:33
	new short[] {(short)1024,(short)0,(short)504,(short)-1,(short)-1},//row:34
	new short[] {},//row:35
	new short[] {(short)-1,(short)-1,(short)623,(short)-1,(short)-1},//row:36
	new short[] {(short)-1,(short)-1,(short)516,(short)-1,(short)-1},//row:37
	new short[] {(short)1024,(short)0,(short)508,(short)-1,(short)-1,(short)-1,(short)-1,(short)509,(short)-1,(short)-1,(short)1024,(short)0,(short)510,(short)-1,(short)-1,(short)-1,(short)-1,(short)511,(short)-1,(short)-1,(short)1024,(short)0,(short)512,(short)-1,(short)-1,(short)-1,(short)-1,(short)513,(short)-1,(short)-1,(short)1024,(short)0,(short)514,(short)-1,(short)-1,(short)-1,(short)-1,(short)515,(short)-1,(short)-1},//row:38
	new short[] {(short)-1,(short)-1,(short)599,(short)-1,(short)-1},//row:39
	new short[] {(short)-1,(short)-1,(short)601,(short)-1,(short)-1,(short)-1,(short)-1,(short)602,(short)-1,(short)-1,(short)-1,(short)-1,(short)603,(short)-1,(short)-1},//row:40
	new short[] {(short)-1,(short)-1,(short)605,(short)-1,(short)-1,(short)-1,(short)-1,(short)606,(short)-1,(short)-1,(short)-1,(short)-1,(short)607,(short)-1,(short)-1,(short)-1,(short)-1,(short)608,(short)-1,(short)-1,(short)-1,(short)-1,(short)609,(short)-1,(short)-1},//row:41
	new short[] {(short)-1,(short)-1,(short)613,(short)-1,(short)-1},//row:42

	new short[] {(short)-1,(short)-1,(short)615,(short)-1,(short)-1,(short)1024,(short)0,(short)616,(short)-1,(short)-1},//row:43
	new short[] {(short)-1,(short)-1,(short)625,(short)-1,(short)-1},//row:44
	new short[] {(short)-1,(short)-1,(short)611,(short)-1,(short)-1},//row:45

	new short[] {(short)-1,(short)-1,(short)627,(short)-1,(short)-1,(short)-1,(short)-1,(short)628,(short)-1,(short)-1,(short)-1,(short)-1,(short)629,(short)-1,(short)-1,(short)-1,(short)-1,(short)630,(short)-1,(short)-1},//row:46
	new short[] {(short)-1,(short)-1,(short)632,(short)-1,(short)-1},//row:47
	new short[] {(short)-1,(short)-1,(short)634,(short)-1,(short)-1},//row:48

	new short[] {(short)-1,(short)-1,(short)636,(short)-1,(short)-1,(short)-1,(short)-1,(short)638,(short)-1,(short)-1},//row:49
	new short[] {(short)-1,(short)-1,(short)579,(short)-1,(short)-1},//row:50
	new short[] {(short)1024,(short)0,(short)580,(short)-1,(short)-1,(short)-1,(short)-1,(short)581,(short)-1,(short)-1,(short)1024,(short)0,(short)582,(short)-1,(short)-1},//row:51
	new short[] {(short)-1,(short)-1,(short)583,(short)-1,(short)-1},//row:52

	new short[] {},//row:53
	new short[] {(short)-1,(short)-1,(short)591,(short)-1,(short)-1},//row:54
	new short[] {(short)-1,(short)-1,(short)658,(short)-1,(short)-1,(short)-1,(short)-1,(short)659,(short)-1,(short)-1},//row:55
	new short[] {(short)-1,(short)-1,(short)661,(short)-1,(short)-1},//row:56
	new short[] {(short)-1,(short)-1,(short)663,(short)-1,(short)-1},//row:57
	new short[] {(short)-1,(short)-1,(short)665,(short)-1,(short)-1},//row:58
	new short[] {(short)-1,(short)-1,(short)642,(short)-1,(short)-1},//row:59
	new short[] {(short)-1,(short)-1,(short)654,(short)-1,(short)-1},//row:60
	new short[] {(short)-1,(short)-1,(short)640,(short)-1,(short)-1},//row:61
	new short[] {(short)-1,(short)-1,(short)644,(short)-1,(short)-1},//row:62
	new short[] {(short)-1,(short)-1,(short)648,(short)-1,(short)-1},//row:63
	new short[] {(short)-1,(short)-1,(short)650,(short)-1,(short)-1},//row:64

	new short[] {(short)1024,(short)0,(short)494,(short)-1,(short)-1},//row:65
	new short[] {(short)1024,(short)0,(short)495,(short)-1,(short)-1,(short)-1,(short)-1,(short)496,(short)-1,(short)-1},//row:66

	new short[] {(short)-1,(short)-1,(short)499,(short)-1,(short)-1},//row:67
	new short[] {(short)1024,(short)0,(short)497,(short)-1,(short)-1},//row:68
	new short[] {(short)-1,(short)-1,(short)500,(short)-1,(short)-1},//row:69

	new short[] {(short)1024,(short)0,(short)498,(short)-1,(short)-1,(short)-1,(short)-1,(short)501,(short)-1,(short)-1},//row:70
	new short[] {(short)1024,(short)0,(short)504,(short)-1,(short)-1},//row:71

	new short[] {(short)-1,(short)-1,(short)474,(short)-1,(short)-1,(short)1024,(short)0,(short)476,(short)-1,(short)-1,(short)-1,(short)-1,(short)477,(short)-1,(short)-1},//row:72

	new short[] {(short)-1,(short)-1,(short)475,(short)-1,(short)-1},//row:73
	new short[] {(short)1024,(short)0,(short)519,(short)-1,(short)-1},//row:74
	new short[] {(short)-1,(short)-1,(short)521,(short)-1,(short)-1,(short)-1,(short)-1,(short)522,(short)-1,(short)-1,(short)-1,(short)-1,(short)523,(short)-1,(short)-1,(short)-1,(short)-1,(short)524,(short)-1,(short)-1,(short)-1,(short)-1,(short)525,(short)-1,(short)-1,(short)-1,(short)-1,(short)526,(short)-1,(short)-1,(short)-1,(short)-1,(short)527,(short)-1,(short)-1,(short)-1,(short)-1,(short)528,(short)-1,(short)-1,(short)-1,(short)-1,(short)529,(short)-1,(short)-1},//row:75
	new short[] {(short)1024,(short)0,(short)530,(short)-1,(short)-1,(short)-1,(short)-1,(short)531,(short)-1,(short)-1,(short)1024,(short)0,(short)532,(short)-1,(short)-1,(short)-1,(short)-1,(short)533,(short)-1,(short)-1,(short)1024,(short)0,(short)534,(short)-1,(short)-1,(short)-1,(short)-1,(short)535,(short)-1,(short)-1,(short)1024,(short)0,(short)536,(short)-1,(short)-1,(short)-1,(short)-1,(short)537,(short)-1,(short)-1},//row:76
	new short[] {(short)1024,(short)0,(short)538,(short)-1,(short)-1},//row:77
	new short[] {(short)-1,(short)-1,(short)539,(short)-1,(short)-1,(short)1024,(short)0,(short)540,(short)-1,(short)-1,(short)1,(short)0,(short)541,(short)-1,(short)-1,(short)2,(short)0,(short)542,(short)-1,(short)-1},//row:78
	new short[] {(short)1,(short)0,(short)543,(short)-1,(short)-1,(short)2,(short)0,(short)544,(short)-1,(short)-1},//row:79
	new short[] {(short)2,(short)0,(short)545,(short)-1,(short)-1,(short)-1,(short)-1,(short)546,(short)-1,(short)-1},//row:80
	new short[] {(short)-1,(short)-1,(short)478,(short)-1,(short)-1},//row:81
	new short[] {(short)1024,(short)0,(short)669,(short)-1,(short)-1},//row:82
	new short[] {(short)1024,(short)0,(short)670,(short)-1,(short)-1},//row:83
	new short[] {(short)1024,(short)0,(short)549,(short)-1,(short)-1,(short)3,(short)0,(short)550,(short)-1,(short)-1,(short)1024,(short)0,(short)551,(short)-1,(short)-1,(short)3,(short)0,(short)552,(short)-1,(short)-1},//row:84
	new short[] {(short)1024,(short)0,(short)553,(short)-1,(short)-1},//row:85
	new short[] {(short)3,(short)0,(short)554,(short)-1,(short)-1},//row:86
	new short[] {(short)1024,(short)0,(short)557,(short)-1,(short)-1,(short)3,(short)0,(short)558,(short)-1,(short)-1,(short)1024,(short)0,(short)559,(short)-1,(short)-1,(short)1024,(short)0,(short)560,(short)-1,(short)-1,(short)3,(short)0,(short)561,(short)-1,(short)-1,(short)1024,(short)0,(short)562,(short)-1,(short)-1,(short)3,(short)0,(short)563,(short)-1,(short)-1,(short)3,(short)0,(short)564,(short)-1,(short)-1,(short)1024,(short)0,(short)565,(short)-1,(short)-1},//row:87
	new short[] {(short)-1,(short)-1,(short)566,(short)-1,(short)-1,(short)3,(short)0,(short)567,(short)-1,(short)-1},//row:88

	new short[] {(short)-1,(short)-1,(short)673,(short)-1,(short)-1,(short)-1,(short)-1,(short)674,(short)-1,(short)-1,(short)-1,(short)-1,(short)675,(short)-1,(short)-1,(short)-1,(short)-1,(short)676,(short)-1,(short)-1,(short)-1,(short)-1,(short)677,(short)-1,(short)-1},//row:89

	new short[] {(short)1024,(short)0,(short)680,(short)-1,(short)-1},//row:90

	new short[] {(short)1024,(short)0,(short)691,(short)-1,(short)-1,(short)2,(short)0,(short)692,(short)-1,(short)-1,(short)1024,(short)0,(short)693,(short)-1,(short)-1,(short)2,(short)0,(short)694,(short)-1,(short)-1,(short)1024,(short)0,(short)695,(short)-1,(short)-1,(short)2,(short)0,(short)696,(short)-1,(short)-1,(short)1024,(short)0,(short)697,(short)-1,(short)-1,(short)2,(short)0,(short)698,(short)-1,(short)-1,(short)1024,(short)0,(short)699,(short)-1,(short)-1,(short)2,(short)0,(short)700,(short)-1,(short)-1,(short)1024,(short)0,(short)701,(short)-1,(short)-1},//row:91
	new short[] {(short)-1,(short)-1,(short)704,(short)-1,(short)-1},//row:92
	new short[] {(short)-1,(short)-1,(short)705,(short)-1,(short)-1,(short)-1,(short)-1,(short)706,(short)-1,(short)-1,(short)1024,(short)0,(short)707,(short)-1,(short)-1,(short)-1,(short)-1,(short)708,(short)-1,(short)-1},//row:93
	new short[] {(short)1024,(short)0,(short)709,(short)-1,(short)-1},//row:94
	new short[] {(short)1,(short)0,(short)710,(short)-1,(short)-1,(short)1024,(short)0,(short)711,(short)-1,(short)-1,(short)-1,(short)-1,(short)712,(short)-1,(short)-1,(short)1,(short)0,(short)713,(short)-1,(short)-1},//row:95
	new short[] {(short)1,(short)0,(short)715,(short)-1,(short)-1,(short)1024,(short)0,(short)716,(short)-1,(short)-1,(short)1,(short)0,(short)717,(short)-1,(short)-1,(short)1024,(short)0,(short)718,(short)-1,(short)-1,(short)1,(short)0,(short)719,(short)-1,(short)-1,(short)1024,(short)0,(short)720,(short)-1,(short)-1,(short)1,(short)0,(short)721,(short)-1,(short)-1,(short)1024,(short)0,(short)722,(short)-1,(short)-1,(short)1,(short)0,(short)723,(short)-1,(short)-1,(short)1024,(short)0,(short)724,(short)-1,(short)-1,(short)1,(short)0,(short)725,(short)-1,(short)-1,(short)1024,(short)0,(short)726,(short)-1,(short)-1,(short)1,(short)0,(short)727,(short)-1,(short)-1,(short)-1,(short)-1,(short)728,(short)-1,(short)-1,(short)1024,(short)0,(short)729,(short)-1,(short)-1,(short)1,(short)0,(short)730,(short)-1,(short)-1,(short)1024,(short)0,(short)731,(short)-1,(short)-1,(short)1,(short)0,(short)732,(short)-1,(short)-1,(short)1024,(short)0,(short)733,(short)-1,(short)-1},//row:96
	new short[] {(short)1,(short)0,(short)742,(short)-1,(short)-1,(short)1024,(short)0,(short)743,(short)-1,(short)-1,(short)1024,(short)0,(short)744,(short)-1,(short)-1,(short)1,(short)0,(short)745,(short)-1,(short)-1,(short)1027,(short)0,(short)746,(short)-1,(short)-1,(short)1024,(short)0,(short)747,(short)-1,(short)-1,(short)1027,(short)0,(short)748,(short)-1,(short)-1,(short)1,(short)0,(short)749,(short)-1,(short)-1,(short)1027,(short)0,(short)750,(short)-1,(short)-1,(short)1024,(short)0,(short)751,(short)-1,(short)-1,(short)1,(short)0,(short)752,(short)-1,(short)-1,(short)1027,(short)0,(short)753,(short)-1,(short)-1},//row:97
	new short[] {(short)1024,(short)0,(short)555,(short)-1,(short)-1},//row:98
	new short[] {(short)1024,(short)0,(short)449,(short)-1,(short)-1},//row:99
	new short[] {(short)-1,(short)-1,(short)520,(short)-1,(short)-1},//row:100
	new short[] {(short)-1,(short)-1,(short)568,(short)-1,(short)-1},//row:101

	new short[] {(short)1024,(short)0,(short)678,(short)-1,(short)-1,(short)1024,(short)0,(short)679,(short)-1,(short)-1},//row:102
	new short[] {(short)-1,(short)-1,(short)682,(short)-1,(short)-1,(short)1024,(short)0,(short)683,(short)-1,(short)-1,(short)-1,(short)-1,(short)684,(short)-1,(short)-1,(short)-1,(short)-1,(short)685,(short)-1,(short)-1,(short)1024,(short)0,(short)686,(short)-1,(short)-1,(short)-1,(short)-1,(short)687,(short)-1,(short)-1},//row:103
	new short[] {(short)1024,(short)0,(short)688,(short)-1,(short)-1},//row:104
	new short[] {(short)2,(short)0,(short)690,(short)-1,(short)-1},//row:105


	new short[] {(short)1024,(short)0,(short)702,(short)-1,(short)-1},//row:106
	new short[] {(short)-1,(short)-1,(short)734,(short)-1,(short)-1},//row:107
	new short[] {(short)1024,(short)0,(short)737,(short)-1,(short)-1,(short)1,(short)0,(short)738,(short)-1,(short)-1,(short)1024,(short)0,(short)739,(short)-1,(short)-1},//row:108
	new short[] {(short)1024,(short)0,(short)506,(short)-1,(short)-1},//row:109
	new short[] {(short)-1,(short)-1,(short)652,(short)-1,(short)-1},//row:110
	new short[] {(short)-1,(short)-1,(short)646,(short)-1,(short)-1},//row:111
	new short[] {(short)-1,(short)-1,(short)640,(short)-1,(short)-1},//row:112
	new short[] {(short)-1,(short)-1,(short)656,(short)-1,(short)-1},//row:113
	new short[] {(short)-1,(short)-1,(short)714,(short)-1,(short)-1},//row:114
	new short[] {(short)1024,(short)0,(short)735,(short)-1,(short)-1,(short)1,(short)0,(short)736,(short)-1,(short)-1,(short)1024,(short)0,(short)737,(short)-1,(short)-1,(short)1,(short)0,(short)738,(short)-1,(short)-1,(short)1024,(short)0,(short)739,(short)-1,(short)-1},//row:115
	new short[] {(short)1027,(short)0,(short)741,(short)-1,(short)-1},//row:116
	new short[] {(short)1024,(short)0,(short)755,(short)-1,(short)-1},//row:117
	new short[] {(short)1,(short)0,(short)756,(short)-1,(short)-1,(short)1024,(short)0,(short)757,(short)-1,(short)-1},//row:118
	new short[] {(short)1,(short)0,(short)759,(short)-1,(short)-1,(short)1024,(short)0,(short)760,(short)-1,(short)-1,(short)1,(short)0,(short)761,(short)-1,(short)-1},//row:119
	new short[] {(short)-1,(short)-1,(short)762,(short)-1,(short)-1},//row:120
	new short[] {(short)1,(short)0,(short)763,(short)-1,(short)-1,(short)4,(short)0,(short)764,(short)-1,(short)-1,(short)1024,(short)0,(short)765,(short)-1,(short)-1,(short)1,(short)0,(short)766,(short)-1,(short)-1,(short)4,(short)0,(short)767,(short)-1,(short)-1,(short)1,(short)0,(short)768,(short)-1,(short)-1,(short)1024,(short)0,(short)769,(short)-1,(short)-1},//row:121
	new short[] {(short)1024,(short)0,(short)758,(short)-1,(short)-1},//row:122
	new short[] {(short)4,(short)0,(short)770,(short)-1,(short)-1,(short)1,(short)0,(short)771,(short)-1,(short)-1,(short)4,(short)0,(short)772,(short)-1,(short)-1,(short)1,(short)0,(short)773,(short)-1,(short)-1,(short)4,(short)0,(short)774,(short)-1,(short)-1},//row:123
	new short[] {(short)1024,(short)0,(short)775,(short)-1,(short)-1},//row:124
	new short[] {(short)1,(short)0,(short)776,(short)-1,(short)-1,(short)1024,(short)0,(short)777,(short)-1,(short)-1,(short)1024,(short)0,(short)778,(short)-1,(short)-1,(short)1,(short)0,(short)779,(short)-1,(short)-1,(short)-1,(short)-1,(short)780,(short)-1,(short)-1},//row:125
	new short[] {(short)1024,(short)0,(short)781,(short)-1,(short)-1,(short)1024,(short)0,(short)782,(short)-1,(short)-1,(short)1024,(short)0,(short)783,(short)-1,(short)-1},//row:126
	new short[] {(short)1024,(short)0,(short)785,(short)-1,(short)-1},//row:127

	new short[] {(short)1027,(short)0,(short)786,(short)-1,(short)-1,(short)-1,(short)-1,(short)787,(short)-1,(short)-1,(short)1027,(short)0,(short)788,(short)-1,(short)-1,(short)1024,(short)0,(short)789,(short)-1,(short)-1,(short)1027,(short)0,(short)790,(short)-1,(short)-1,(short)1024,(short)0,(short)791,(short)-1,(short)-1,(short)1027,(short)0,(short)792,(short)-1,(short)-1,(short)1024,(short)0,(short)793,(short)-1,(short)-1,(short)1027,(short)0,(short)794,(short)-1,(short)-1,(short)1024,(short)0,(short)795,(short)-1,(short)-1,(short)1027,(short)0,(short)796,(short)-1,(short)-1},//row:128
	new short[] {(short)-1,(short)-1,(short)797,(short)-1,(short)-1},//row:129

	new short[] {(short)1027,(short)0,(short)798,(short)-1,(short)-1,(short)1024,(short)0,(short)799,(short)-1,(short)-1,(short)1027,(short)0,(short)800,(short)-1,(short)-1,(short)1024,(short)0,(short)801,(short)-1,(short)-1,(short)1027,(short)0,(short)802,(short)-1,(short)-1,(short)1024,(short)0,(short)803,(short)-1,(short)-1},//row:130

	new short[] {(short)1027,(short)0,(short)804,(short)-1,(short)-1},//row:131

	new short[] {(short)4,(short)0,(short)805,(short)-1,(short)-1},//row:132
	new short[] {(short)-1,(short)-1,(short)808,(short)-1,(short)-1},//row:133
	new short[] {(short)2,(short)0,(short)809,(short)-1,(short)-1,(short)2,(short)0,(short)810,(short)-1,(short)-1},//row:134
	new short[] {(short)1027,(short)0,(short)813,(short)-1,(short)-1},//row:135
	new short[] {(short)1024,(short)0,(short)814,(short)-1,(short)-1,(short)1027,(short)0,(short)815,(short)-1,(short)-1,(short)1024,(short)0,(short)816,(short)-1,(short)-1,(short)1027,(short)0,(short)817,(short)-1,(short)-1,(short)-1,(short)-1,(short)818,(short)-1,(short)-1,(short)1027,(short)0,(short)819,(short)-1,(short)-1,(short)1024,(short)0,(short)820,(short)-1,(short)-1,(short)1027,(short)0,(short)821,(short)-1,(short)-1},//row:136
	new short[] {(short)1024,(short)0,(short)822,(short)-1,(short)-1},//row:137
	new short[] {(short)2,(short)0,(short)811,(short)-1,(short)-1,(short)-1,(short)-1,(short)812,(short)-1,(short)-1},//row:138
	new short[] {(short)1024,(short)0,(short)806,(short)-1,(short)-1,(short)4,(short)0,(short)807,(short)-1,(short)-1},//row:139

	new short[] {(short)2,(short)0,(short)824,(short)-1,(short)-1,(short)1024,(short)0,(short)825,(short)-1,(short)-1,(short)1027,(short)0,(short)826,(short)-1,(short)-1,(short)2,(short)0,(short)827,(short)-1,(short)-1,(short)1024,(short)0,(short)828,(short)-1,(short)-1,(short)1027,(short)0,(short)829,(short)-1,(short)-1,(short)2,(short)0,(short)830,(short)-1,(short)-1,(short)2,(short)0,(short)831,(short)-1,(short)-1},//row:140
	new short[] {(short)1027,(short)0,(short)832,(short)-1,(short)-1,(short)2,(short)0,(short)833,(short)-1,(short)-1,(short)1024,(short)0,(short)834,(short)-1,(short)-1,(short)2,(short)0,(short)835,(short)-1,(short)-1,(short)1024,(short)0,(short)836,(short)-1,(short)-1,(short)1027,(short)0,(short)837,(short)-1,(short)-1,(short)1024,(short)0,(short)838,(short)-1,(short)-1,(short)1027,(short)0,(short)839,(short)-1,(short)-1,(short)1024,(short)0,(short)840,(short)-1,(short)-1,(short)1027,(short)0,(short)841,(short)-1,(short)-1,(short)1024,(short)0,(short)842,(short)-1,(short)-1,(short)1027,(short)0,(short)843,(short)-1,(short)-1,(short)1024,(short)0,(short)844,(short)-1,(short)-1,(short)2,(short)0,(short)845,(short)-1,(short)-1,(short)1024,(short)0,(short)846,(short)-1,(short)-1,(short)1027,(short)0,(short)847,(short)-1,(short)-1},//row:141
	new short[] {(short)2,(short)0,(short)848,(short)-1,(short)-1},//row:142
	new short[] {(short)1024,(short)0,(short)850,(short)-1,(short)-1,(short)1027,(short)0,(short)851,(short)-1,(short)-1},//row:143
	new short[] {(short)1024,(short)0,(short)852,(short)-1,(short)-1,(short)1027,(short)0,(short)853,(short)-1,(short)-1},//row:144
	new short[] {(short)1027,(short)0,(short)854,(short)-1,(short)-1},//row:145
	new short[] {(short)1024,(short)0,(short)855,(short)-1,(short)-1,(short)1027,(short)0,(short)856,(short)-1,(short)-1,(short)1024,(short)0,(short)857,(short)-1,(short)-1,(short)1027,(short)0,(short)858,(short)-1,(short)-1},//row:146
	new short[] {(short)1024,(short)0,(short)859,(short)-1,(short)-1,(short)1027,(short)0,(short)860,(short)-1,(short)-1,(short)1024,(short)0,(short)861,(short)-1,(short)-1},//row:147
	new short[] {(short)1024,(short)0,(short)862,(short)-1,(short)-1},//row:148
	new short[] {(short)1027,(short)0,(short)863,(short)-1,(short)-1,(short)1024,(short)0,(short)864,(short)-1,(short)-1,(short)1027,(short)0,(short)865,(short)-1,(short)-1},//row:149
	new short[] {(short)1027,(short)0,(short)867,(short)-1,(short)-1},//row:150
	new short[] {(short)2,(short)0,(short)868,(short)-1,(short)-1,(short)2,(short)0,(short)869,(short)-1,(short)-1,(short)1024,(short)0,(short)870,(short)-1,(short)-1,(short)-1,(short)-1,(short)871,(short)-1,(short)-1},//row:151
	new short[] {(short)1027,(short)0,(short)872,(short)-1,(short)-1,(short)1024,(short)0,(short)873,(short)-1,(short)-1,(short)1027,(short)0,(short)874,(short)-1,(short)-1},//row:152
	new short[] {(short)-1,(short)-1,(short)875,(short)-1,(short)-1},//row:153
	new short[] {(short)4,(short)0,(short)876,(short)-1,(short)-1,(short)1024,(short)0,(short)877,(short)-1,(short)-1},//row:154
	new short[] {(short)4,(short)0,(short)878,(short)-1,(short)-1,(short)1027,(short)0,(short)879,(short)-1,(short)-1,(short)2,(short)0,(short)880,(short)-1,(short)-1,(short)4,(short)0,(short)881,(short)-1,(short)-1,(short)1,(short)0,(short)882,(short)-1,(short)-1},//row:155
	new short[] {(short)4,(short)0,(short)883,(short)-1,(short)-1},//row:156
	new short[] {(short)4,(short)0,(short)884,(short)-1,(short)-1},//row:157
	new short[] {(short)1024,(short)0,(short)885,(short)-1,(short)-1,(short)1,(short)0,(short)886,(short)-1,(short)-1,(short)1024,(short)0,(short)887,(short)-1,(short)-1,(short)1,(short)0,(short)888,(short)-1,(short)-1,(short)1024,(short)0,(short)889,(short)-1,(short)-1},//row:158
	new short[] {(short)-1,(short)-1,(short)890,(short)-1,(short)-1,(short)-1,(short)-1,(short)891,(short)-1,(short)-1},//row:159
	new short[] {(short)1024,(short)0,(short)892,(short)-1,(short)-1,(short)2,(short)0,(short)893,(short)-1,(short)-1,(short)1024,(short)0,(short)894,(short)-1,(short)-1,(short)2,(short)0,(short)895,(short)-1,(short)-1},//row:160
	new short[] {(short)1,(short)0,(short)896,(short)-1,(short)-1},//row:161
	new short[] {(short)2,(short)0,(short)897,(short)-1,(short)-1,(short)1024,(short)0,(short)898,(short)-1,(short)-1,(short)1,(short)0,(short)899,(short)-1,(short)-1},//row:162
	new short[] {(short)2,(short)0,(short)900,(short)-1,(short)-1},//row:163
	new short[] {(short)1024,(short)0,(short)902,(short)-1,(short)-1,(short)1,(short)0,(short)903,(short)-1,(short)-1,(short)1024,(short)0,(short)904,(short)-1,(short)-1,(short)1,(short)0,(short)905,(short)-1,(short)-1,(short)1024,(short)0,(short)906,(short)-1,(short)-1,(short)1,(short)0,(short)907,(short)-1,(short)-1},//row:164
	new short[] {(short)1024,(short)0,(short)908,(short)-1,(short)-1},//row:165
	new short[] {(short)1,(short)0,(short)911,(short)-1,(short)-1,(short)1024,(short)0,(short)912,(short)-1,(short)-1,(short)1024,(short)0,(short)913,(short)-1,(short)-1,(short)1,(short)0,(short)914,(short)-1,(short)-1,(short)1024,(short)0,(short)915,(short)-1,(short)-1,(short)1,(short)0,(short)916,(short)-1,(short)-1},//row:166
	new short[] {(short)1024,(short)0,(short)909,(short)-1,(short)-1},//row:167

	new short[] {(short)-1,(short)-1,(short)1117,(short)-1,(short)-1},//row:168
	new short[] {(short)-1,(short)-1,(short)1119,(short)-1,(short)-1,(short)-1,(short)-1,(short)1120,(short)-1,(short)-1,(short)-1,(short)-1,(short)1121,(short)-1,(short)-1},//row:169
	new short[] {(short)-1,(short)-1,(short)1123,(short)-1,(short)-1},//row:170
	new short[] {(short)-1,(short)-1,(short)1125,(short)-1,(short)-1},//row:171
	new short[] {(short)-1,(short)-1,(short)1112,(short)-1,(short)-1,(short)-1,(short)-1,(short)1113,(short)-1,(short)-1,(short)-1,(short)-1,(short)1114,(short)-1,(short)-1,(short)-1,(short)-1,(short)1115,(short)-1,(short)-1},//row:172

	new short[] {(short)1024,(short)0,(short)917,(short)-1,(short)-1,(short)1,(short)0,(short)918,(short)-1,(short)-1},//row:173
	new short[] {(short)1024,(short)0,(short)919,(short)-1,(short)-1,(short)1,(short)0,(short)920,(short)-1,(short)-1},//row:174
	new short[] {(short)-1,(short)-1,(short)921,(short)-1,(short)-1,(short)1024,(short)0,(short)922,(short)-1,(short)-1,(short)-1,(short)-1,(short)923,(short)-1,(short)-1,(short)1,(short)0,(short)924,(short)-1,(short)-1,(short)1024,(short)0,(short)925,(short)-1,(short)-1,(short)-1,(short)-1,(short)926,(short)-1,(short)-1,(short)1,(short)0,(short)927,(short)-1,(short)-1,(short)1024,(short)0,(short)928,(short)-1,(short)-1,(short)-1,(short)-1,(short)929,(short)-1,(short)-1,(short)1024,(short)0,(short)930,(short)-1,(short)-1},//row:175
	new short[] {(short)-1,(short)-1,(short)932,(short)-1,(short)-1},//row:176
	new short[] {(short)1,(short)0,(short)933,(short)-1,(short)-1,(short)1024,(short)0,(short)934,(short)-1,(short)-1},//row:177
	new short[] {(short)2,(short)0,(short)936,(short)-1,(short)-1},//row:178
	new short[] {(short)-1,(short)-1,(short)937,(short)-1,(short)-1},//row:179
	new short[] {(short)1024,(short)0,(short)938,(short)-1,(short)-1,(short)2,(short)0,(short)939,(short)-1,(short)-1,(short)1,(short)0,(short)940,(short)-1,(short)-1,(short)-1,(short)-1,(short)941,(short)-1,(short)-1,(short)2,(short)0,(short)942,(short)-1,(short)-1},//row:180
	new short[] {(short)1024,(short)0,(short)943,(short)-1,(short)-1,(short)1,(short)0,(short)944,(short)-1,(short)-1},//row:181
	new short[] {(short)-1,(short)-1,(short)945,(short)-1,(short)-1},//row:182
	new short[] {(short)-1,(short)-1,(short)935,(short)-1,(short)-1},//row:183
	new short[] {(short)-1,(short)-1,(short)1127,(short)-1,(short)-1},//row:184
	new short[] {(short)2,(short)0,(short)946,(short)-1,(short)-1,(short)1024,(short)0,(short)947,(short)-1,(short)-1,(short)2,(short)0,(short)948,(short)-1,(short)-1,(short)1,(short)0,(short)949,(short)-1,(short)-1},//row:185
	new short[] {(short)2,(short)0,(short)951,(short)-1,(short)-1,(short)1024,(short)0,(short)952,(short)-1,(short)-1,(short)1,(short)0,(short)953,(short)-1,(short)-1,(short)1024,(short)0,(short)954,(short)-1,(short)-1},//row:186
	new short[] {(short)1,(short)0,(short)955,(short)-1,(short)-1,(short)2,(short)0,(short)956,(short)-1,(short)-1,(short)1024,(short)0,(short)957,(short)-1,(short)-1,(short)1,(short)0,(short)958,(short)-1,(short)-1},//row:187
	new short[] {(short)2,(short)0,(short)959,(short)-1,(short)-1,(short)-1,(short)-1,(short)960,(short)-1,(short)-1,(short)1,(short)0,(short)961,(short)-1,(short)-1,(short)1024,(short)0,(short)962,(short)-1,(short)-1,(short)-1,(short)-1,(short)963,(short)-1,(short)-1,(short)1024,(short)0,(short)964,(short)-1,(short)-1},//row:188
	new short[] {(short)-1,(short)-1,(short)965,(short)-1,(short)-1},//row:189

	new short[] {(short)-1,(short)-1,(short)1155,(short)-1,(short)-1},//row:190
	new short[] {(short)-1,(short)-1,(short)1157,(short)-1,(short)-1},//row:191
	new short[] {(short)-1,(short)-1,(short)1145,(short)-1,(short)-1},//row:192
	new short[] {(short)-1,(short)-1,(short)1147,(short)-1,(short)-1},//row:193
	new short[] {(short)-1,(short)-1,(short)1135,(short)-1,(short)-1},//row:194
	new short[] {(short)-1,(short)-1,(short)1129,(short)-1,(short)-1,(short)1024,(short)0,(short)1130,(short)-1,(short)-1,(short)-1,(short)-1,(short)1131,(short)-1,(short)-1,(short)1024,(short)0,(short)1132,(short)-1,(short)-1,(short)-1,(short)-1,(short)1133,(short)-1,(short)-1},//row:195
	new short[] {(short)-1,(short)-1,(short)1140,(short)-1,(short)-1,(short)1024,(short)0,(short)1141,(short)-1,(short)-1,(short)-1,(short)-1,(short)1142,(short)-1,(short)-1,(short)1024,(short)0,(short)1143,(short)-1,(short)-1},//row:196
	new short[] {(short)-1,(short)-1,(short)1137,(short)-1,(short)-1,(short)1024,(short)0,(short)1138,(short)-1,(short)-1},//row:197
	new short[] {(short)-1,(short)-1,(short)1149,(short)-1,(short)-1},//row:198
	new short[] {(short)-1,(short)-1,(short)1151,(short)-1,(short)-1},//row:199

	new short[] {(short)2,(short)0,(short)966,(short)-1,(short)-1,(short)-1,(short)-1,(short)967,(short)-1,(short)-1},//row:200
	new short[] {(short)-1,(short)-1,(short)968,(short)-1,(short)-1},//row:201
	new short[] {(short)1024,(short)0,(short)969,(short)-1,(short)-1,(short)1,(short)0,(short)970,(short)-1,(short)-1,(short)-1,(short)-1,(short)971,(short)-1,(short)-1},//row:202
	new short[] {(short)1,(short)0,(short)972,(short)-1,(short)-1},//row:203
	new short[] {(short)1024,(short)0,(short)973,(short)-1,(short)-1},//row:204

	new short[] {(short)-1,(short)-1,(short)974,(short)-1,(short)-1},//row:205
	new short[] {(short)1024,(short)0,(short)976,(short)-1,(short)-1},//row:206
	new short[] {(short)-1,(short)-1,(short)977,(short)-1,(short)-1},//row:207

	new short[] {(short)1024,(short)0,(short)978,(short)-1,(short)-1,(short)1027,(short)0,(short)979,(short)-1,(short)-1,(short)1024,(short)0,(short)980,(short)-1,(short)-1,(short)1,(short)0,(short)981,(short)-1,(short)-1,(short)1024,(short)0,(short)982,(short)-1,(short)-1,(short)1027,(short)0,(short)983,(short)-1,(short)-1,(short)1027,(short)0,(short)984,(short)-1,(short)-1,(short)1,(short)0,(short)985,(short)-1,(short)-1,(short)1024,(short)0,(short)986,(short)-1,(short)-1,(short)1027,(short)0,(short)987,(short)-1,(short)-1,(short)-1,(short)-1,(short)988,(short)-1,(short)-1},//row:208
	new short[] {(short)-1,(short)-1,(short)989,(short)-1,(short)-1,(short)1027,(short)0,(short)990,(short)-1,(short)-1,(short)1024,(short)0,(short)991,(short)-1,(short)-1,(short)-1,(short)-1,(short)992,(short)-1,(short)-1,(short)1,(short)0,(short)993,(short)-1,(short)-1,(short)-1,(short)-1,(short)994,(short)-1,(short)-1,(short)1,(short)0,(short)995,(short)-1,(short)-1,(short)-1,(short)-1,(short)996,(short)-1,(short)-1},//row:209
	new short[] {(short)1,(short)0,(short)997,(short)-1,(short)-1,(short)-1,(short)-1,(short)998,(short)-1,(short)-1,(short)1024,(short)0,(short)999,(short)-1,(short)-1,(short)-1,(short)-1,(short)1000,(short)-1,(short)-1,(short)1024,(short)0,(short)1001,(short)-1,(short)-1,(short)-1,(short)-1,(short)1002,(short)-1,(short)-1},//row:210
	new short[] {(short)1,(short)0,(short)1003,(short)-1,(short)-1,(short)1027,(short)0,(short)1004,(short)-1,(short)-1,(short)1024,(short)0,(short)1005,(short)-1,(short)-1,(short)1,(short)0,(short)1006,(short)-1,(short)-1,(short)1027,(short)0,(short)1007,(short)-1,(short)-1,(short)1024,(short)0,(short)1008,(short)-1,(short)-1,(short)1,(short)0,(short)1009,(short)-1,(short)-1},//row:211
	new short[] {(short)1024,(short)0,(short)1012,(short)-1,(short)-1,(short)1027,(short)0,(short)1013,(short)-1,(short)-1},//row:212
	new short[] {(short)1,(short)0,(short)1014,(short)-1,(short)-1,(short)1024,(short)0,(short)1015,(short)-1,(short)-1,(short)1027,(short)0,(short)1016,(short)-1,(short)-1,(short)1,(short)0,(short)1017,(short)-1,(short)-1,(short)1024,(short)0,(short)1018,(short)-1,(short)-1,(short)1027,(short)0,(short)1019,(short)-1,(short)-1,(short)1,(short)0,(short)1020,(short)-1,(short)-1,(short)1024,(short)0,(short)1021,(short)-1,(short)-1,(short)1,(short)0,(short)1022,(short)-1,(short)-1,(short)1027,(short)0,(short)1023,(short)-1,(short)-1},//row:213
	new short[] {(short)1,(short)0,(short)1024,(short)-1,(short)-1},//row:214
	new short[] {(short)1027,(short)0,(short)1026,(short)-1,(short)-1,(short)1,(short)0,(short)1027,(short)-1,(short)-1,(short)1024,(short)0,(short)1028,(short)-1,(short)-1,(short)1,(short)0,(short)1029,(short)-1,(short)-1},//row:215
	new short[] {(short)1027,(short)0,(short)1030,(short)-1,(short)-1,(short)1,(short)0,(short)1031,(short)-1,(short)-1},//row:216
	new short[] {(short)-1,(short)-1,(short)1032,(short)-1,(short)-1},//row:217
	new short[] {(short)4,(short)0,(short)1033,(short)-1,(short)-1,(short)1,(short)0,(short)1034,(short)-1,(short)-1,(short)1027,(short)0,(short)1035,(short)-1,(short)-1,(short)1024,(short)0,(short)1036,(short)-1,(short)-1,(short)4,(short)0,(short)1037,(short)-1,(short)-1,(short)1027,(short)0,(short)1038,(short)-1,(short)-1,(short)1,(short)0,(short)1039,(short)-1,(short)-1,(short)1024,(short)0,(short)1040,(short)-1,(short)-1},//row:218
	new short[] {(short)4,(short)0,(short)1041,(short)-1,(short)-1},//row:219
	new short[] {(short)1,(short)0,(short)1042,(short)-1,(short)-1,(short)1024,(short)0,(short)1043,(short)-1,(short)-1,(short)1027,(short)0,(short)1044,(short)-1,(short)-1,(short)-1,(short)-1,(short)1045,(short)-1,(short)-1,(short)1,(short)0,(short)1046,(short)-1,(short)-1,(short)-1,(short)-1,(short)1047,(short)-1,(short)-1,(short)1027,(short)0,(short)1048,(short)-1,(short)-1,(short)1024,(short)0,(short)1049,(short)-1,(short)-1,(short)-1,(short)-1,(short)1050,(short)-1,(short)-1,(short)1024,(short)0,(short)1051,(short)-1,(short)-1,(short)1027,(short)0,(short)1052,(short)-1,(short)-1,(short)-1,(short)-1,(short)1053,(short)-1,(short)-1,(short)1027,(short)0,(short)1054,(short)-1,(short)-1,(short)1024,(short)0,(short)1055,(short)-1,(short)-1,(short)1,(short)0,(short)1056,(short)-1,(short)-1,(short)-1,(short)-1,(short)1057,(short)-1,(short)-1},//row:220
	new short[] {(short)-1,(short)-1,(short)1059,(short)-1,(short)-1},//row:221
	new short[] {(short)-1,(short)-1,(short)1064,(short)-1,(short)-1,(short)1024,(short)0,(short)1065,(short)-1,(short)-1,(short)-1,(short)-1,(short)1066,(short)-1,(short)-1},//row:222
	new short[] {(short)-1,(short)-1,(short)1067,(short)-1,(short)-1},//row:223
	new short[] {(short)1,(short)0,(short)1068,(short)-1,(short)-1},//row:224

	new short[] {(short)1024,(short)0,(short)1069,(short)-1,(short)-1,(short)1027,(short)0,(short)1070,(short)-1,(short)-1,(short)1024,(short)0,(short)1071,(short)-1,(short)-1,(short)1,(short)0,(short)1072,(short)-1,(short)-1,(short)1024,(short)0,(short)1073,(short)-1,(short)-1,(short)1027,(short)0,(short)1074,(short)-1,(short)-1,(short)1024,(short)0,(short)1075,(short)-1,(short)-1,(short)1,(short)0,(short)1076,(short)-1,(short)-1,(short)1027,(short)0,(short)1077,(short)-1,(short)-1,(short)1024,(short)0,(short)1078,(short)-1,(short)-1,(short)1,(short)0,(short)1079,(short)-1,(short)-1,(short)1024,(short)0,(short)1080,(short)-1,(short)-1,(short)1,(short)0,(short)1081,(short)-1,(short)-1,(short)-1,(short)-1,(short)1082,(short)-1,(short)-1,(short)1027,(short)0,(short)1083,(short)-1,(short)-1,(short)1024,(short)0,(short)1084,(short)-1,(short)-1,(short)1024,(short)0,(short)1085,(short)-1,(short)-1},//row:225

	new short[] {(short)1027,(short)0,(short)1086,(short)-1,(short)-1},//row:226

	new short[] {(short)-1,(short)-1,(short)1089,(short)-1,(short)-1},//row:227

	new short[] {(short)1027,(short)0,(short)1096,(short)-1,(short)-1,(short)1024,(short)0,(short)1097,(short)-1,(short)-1,(short)1027,(short)0,(short)1098,(short)-1,(short)-1,(short)1024,(short)0,(short)1099,(short)-1,(short)-1,(short)-1,(short)-1,(short)1100,(short)-1,(short)-1,(short)1027,(short)0,(short)1101,(short)-1,(short)-1,(short)-1,(short)-1,(short)1102,(short)-1,(short)-1,(short)-1,(short)-1,(short)1103,(short)-1,(short)-1,(short)1024,(short)0,(short)1104,(short)-1,(short)-1,(short)1027,(short)0,(short)1105,(short)-1,(short)-1,(short)-1,(short)-1,(short)1106,(short)-1,(short)-1},//row:228
	new short[] {(short)1027,(short)0,(short)1107,(short)-1,(short)-1,(short)1024,(short)0,(short)1108,(short)-1,(short)-1},//row:229
	new short[] {(short)-1,(short)-1,(short)1109,(short)-1,(short)-1,(short)-1,(short)-1,(short)1110,(short)-1,(short)-1},//row:230
	new short[] {(short)1024,(short)0,(short)1090,(short)-1,(short)-1,(short)-1,(short)-1,(short)1091,(short)-1,(short)-1,(short)1024,(short)0,(short)1092,(short)-1,(short)-1,(short)-1,(short)-1,(short)1093,(short)-1,(short)-1,(short)1027,(short)0,(short)1094,(short)-1,(short)-1,(short)-1,(short)-1,(short)1095,(short)-1,(short)-1},//row:231

	new short[] {(short)1,(short)0,(short)1060,(short)-1,(short)-1,(short)1027,(short)0,(short)1061,(short)-1,(short)-1,(short)1024,(short)0,(short)1062,(short)-1,(short)-1,(short)-1,(short)-1,(short)1063,(short)-1,(short)-1},//row:232
};

}
