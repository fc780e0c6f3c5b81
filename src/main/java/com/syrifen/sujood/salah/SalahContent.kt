/*
 * Holds the recited texts of the prayer as Dhikr values, each built from three strings in a fixed
 * order: the Arabic with full vowel marks, a Latin transliteration, and an English meaning. Single
 * values cover positions with one formula, and lists hold alternatives for the same position;
 * which one is shown is not decided here. Being a Kotlin object, everything is built once, on
 * first access, and shared by all readers.
 */
package com.syrifen.sujood.salah

/** The fixed formulas of the prayer, as recited in each position. */
object SalahContent {

    /**
     * The opening supplication, with two alternatives. A caller picking by index must stay in
     * 0..1. Each long text is joined from pieces that end in their own separator ("، " or ", "),
     * so an edit must keep those trailing marks, or words run together.
     */
    val istiftahVariants = listOf(
        Dhikr(
            "سُبْحَانَكَ اللَّهُمَّ وَبِحَمْدِكَ، وَتَبَارَكَ اسْمُكَ، وَتَعَالَى جَدُّكَ، وَلَا إِلَٰهَ غَيْرُكَ",
            "Subhanaka Allahumma wa bihamdika, wa tabaraka-smuka, wa ta'ala jadduka, wa la ilaha ghairuk",
            "Glory be to You, O Allah, and praise; blessed is Your name, exalted is Your majesty, " +
                "and there is no god but You.",
        ),
        Dhikr(
            "اللَّهُمَّ بَاعِدْ بَيْنِي وَبَيْنَ خَطَايَايَ كَمَا بَاعَدْتَ بَيْنَ الْمَشْرِقِ وَالْمَغْرِبِ، " +
                "اللَّهُمَّ نَقِّنِي مِنْ خَطَايَايَ كَمَا يُنَقَّى الثَّوْبُ الْأَبْيَضُ مِنَ الدَّنَسِ، " +
                "اللَّهُمَّ اغْسِلْ خَطَايَايَ بِالْمَاءِ وَالثَّلْجِ وَالْبَرَدِ",
            "Allahumma ba'id baini wa baina khatayaya kama ba'adta bainal-mashriqi wal-maghrib, " +
                "Allahumma naqqini min khatayaya kama yunaqqath-thawbul-abyadu minad-danas, " +
                "Allahumma-ghsil khatayaya bil-ma'i wath-thalji wal-barad",
            "O Allah, set me as far from my sins as You have set the east from the west; O Allah, " +
                "cleanse me of my sins as a white garment is cleansed of dirt; O Allah, wash away my sins " +
                "with water, snow and hail.",
        ),
    )

    /**
     * The formula of the bowing; a repeat count, if any, is not kept here.
     */
    val ruku = Dhikr(
        "سُبْحَانَ رَبِّيَ الْعَظِيمِ",
        "Subhana Rabbiyal-'Azim",
        "Glory be to my Lord, the Magnificent.",
    )

    /**
     * The first half of rising from the bowing; it is separate from risingRabbana so that the two
     * can be shown in turn.
     */
    val risingSamiAllah = Dhikr(
        "سَمِعَ اللَّهُ لِمَنْ حَمِدَهُ",
        "Sami'a-llahu liman hamidah",
        "Allah hears the one who praises Him.",
    )

    /**
     * The answer that completes the rising; it follows risingSamiAllah.
     */
    val risingRabbana = Dhikr(
        "رَبَّنَا وَلَكَ الْحَمْدُ",
        "Rabbana wa lakal-hamd",
        "Our Lord, and to You belongs all praise.",
    )

    /**
     * The formula of the prostration, the counterpart of ruku.
     */
    val sujud = Dhikr(
        "سُبْحَانَ رَبِّيَ الْأَعْلَى",
        "Subhana Rabbiyal-A'la",
        "Glory be to my Lord, the Most High.",
    )

    /**
     * The sitting between the two prostrations; the Arabic and the transliteration already hold
     * the plea twice, so one display shows both.
     */
    val betweenSujud = Dhikr(
        "رَبِّ اغْفِرْ لِي، رَبِّ اغْفِرْ لِي",
        "Rabbi-ghfir li, Rabbi-ghfir li",
        "My Lord, forgive me; my Lord, forgive me.",
    )

    /**
     * The sitting testimony; it is the longest fixed text, split over three joined pieces in both
     * Arabic and transliteration, with the same trailing separator rule as above.
     */
    val tashahhud = Dhikr(
        "التَّحِيَّاتُ لِلَّهِ وَالصَّلَوَاتُ وَالطَّيِّبَاتُ، السَّلَامُ عَلَيْكَ أَيُّهَا النَّبِيُّ وَرَحْمَةُ اللَّهِ " +
            "وَبَرَكَاتُهُ، السَّلَامُ عَلَيْنَا وَعَلَى عِبَادِ اللَّهِ الصَّالِحِينَ، أَشْهَدُ أَنْ لَا إِلَٰهَ إِلَّا اللَّهُ، " +
            "وَأَشْهَدُ أَنَّ مُحَمَّدًا عَبْدُهُ وَرَسُولُهُ",
        "At-tahiyyatu lillahi was-salawatu wat-tayyibat, as-salamu 'alaika ayyuhan-nabiyyu wa rahmatullahi " +
            "wa barakatuh, as-salamu 'alaina wa 'ala 'ibadillahis-salihin, ash-hadu an la ilaha illallah, " +
            "wa ash-hadu anna Muhammadan 'abduhu wa rasuluh",
        "All greetings, prayers and good things are for Allah. Peace be upon you, O Prophet, and the mercy " +
            "of Allah and His blessings. Peace be upon us and upon the righteous servants of Allah. I bear " +
            "witness that there is no god but Allah, and I bear witness that Muhammad is His servant and " +
            "His messenger.",
    )

    /**
     * The blessing that follows the tashahhud; its two halves are parallel, and only the verb
     * (salli, barik) changes between them.
     */
    val salawat = Dhikr(
        "اللَّهُمَّ صَلِّ عَلَى مُحَمَّدٍ وَعَلَى آلِ مُحَمَّدٍ، كَمَا صَلَّيْتَ عَلَى إِبْرَاهِيمَ وَعَلَى آلِ إِبْرَاهِيمَ، " +
            "إِنَّكَ حَمِيدٌ مَجِيدٌ، اللَّهُمَّ بَارِكْ عَلَى مُحَمَّدٍ وَعَلَى آلِ مُحَمَّدٍ، كَمَا بَارَكْتَ عَلَى إِبْرَاهِيمَ " +
            "وَعَلَى آلِ إِبْرَاهِيمَ، إِنَّكَ حَمِيدٌ مَجِيدٌ",
        "Allahumma salli 'ala Muhammadin wa 'ala ali Muhammad, kama sallaita 'ala Ibrahima wa 'ala ali " +
            "Ibrahim, innaka Hamidun Majid. Allahumma barik 'ala Muhammadin wa 'ala ali Muhammad, kama " +
            "barakta 'ala Ibrahima wa 'ala ali Ibrahim, innaka Hamidun Majid",
        "O Allah, send prayers upon Muhammad and the family of Muhammad, as You sent prayers upon Ibrahim " +
            "and the family of Ibrahim; You are Praiseworthy, Glorious. O Allah, bless Muhammad and the " +
            "family of Muhammad, as You blessed Ibrahim and the family of Ibrahim; You are Praiseworthy, " +
            "Glorious.",
    )

    /**
     * The supplication kept as a single value for the moment before the salam, unlike the list
     * that follows.
     */
    val beforeSalamFixed = Dhikr(
        "اللَّهُمَّ إِنِّي أَعُوذُ بِكَ مِنْ عَذَابِ جَهَنَّمَ، وَمِنْ عَذَابِ الْقَبْرِ، وَمِنْ فِتْنَةِ الْمَحْيَا " +
            "وَالْمَمَاتِ، وَمِنْ شَرِّ فِتْنَةِ الْمَسِيحِ الدَّجَّالِ",
        "Allahumma inni a'udhu bika min 'adhabi jahannam, wa min 'adhabil-qabr, wa min fitnatil-mahya " +
            "wal-mamat, wa min sharri fitnatil-masihid-dajjal",
        "O Allah, I seek refuge in You from the punishment of Hell, from the punishment of the grave, " +
            "from the trials of life and death, and from the evil of the trial of the False Messiah.",
    )

    /**
     * Three alternatives for the same moment; with its size of three, an index taken modulo the
     * list size stays in 0..2.
     */
    val beforeSalamRotating = listOf(
        Dhikr(
            "اللَّهُمَّ إِنِّي ظَلَمْتُ نَفْسِي ظُلْمًا كَثِيرًا، وَلَا يَغْفِرُ الذُّنُوبَ إِلَّا أَنْتَ، فَاغْفِرْ لِي " +
                "مَغْفِرَةً مِنْ عِنْدِكَ، وَارْحَمْنِي، إِنَّكَ أَنْتَ الْغَفُورُ الرَّحِيمُ",
            "Allahumma inni zalamtu nafsi zulman kathira, wa la yaghfirudh-dhunuba illa ant, faghfir li " +
                "maghfiratan min 'indik, warhamni, innaka antal-Ghafurur-Rahim",
            "O Allah, I have wronged myself greatly, and none forgives sins but You; so forgive me with " +
                "forgiveness from You and have mercy on me. You are the Forgiving, the Merciful.",
        ),
        Dhikr(
            "اللَّهُمَّ أَعِنِّي عَلَى ذِكْرِكَ وَشُكْرِكَ وَحُسْنِ عِبَادَتِكَ",
            "Allahumma a'inni 'ala dhikrika wa shukrika wa husni 'ibadatik",
            "O Allah, help me to remember You, to thank You and to worship You well.",
        ),
        Dhikr(
            "رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً وَفِي الْآخِرَةِ حَسَنَةً وَقِنَا عَذَابَ النَّارِ",
            "Rabbana atina fid-dunya hasanatan wa fil-akhirati hasanatan wa qina 'adhaban-nar",
            "Our Lord, give us good in this world and good in the Hereafter, and protect us from the " +
                "punishment of the Fire.",
        ),
    )

    /**
     * The closing greeting, one value, shown as many times as the caller needs.
     */
    val taslim = Dhikr(
        "السَّلَامُ عَلَيْكُمْ وَرَحْمَةُ اللَّهِ",
        "As-salamu 'alaikum wa rahmatullah",
        "Peace be upon you and the mercy of Allah.",
    )
}
