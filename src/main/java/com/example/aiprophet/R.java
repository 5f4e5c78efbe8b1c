package com.example.aiprophet;

public final class R {
  private R() {}

  public static final class anim {
    public static int card_flip_left_in = 0x7f010018;

    public static int card_flip_left_out = 0x7f010019;

    public static int card_flip_right_in = 0x7f01001a;

    public static int card_flip_right_out = 0x7f01001b;

    private anim() {}
  }

  public static final class attr {
    public static int textSize = 0x7f03049d;

    private attr() {}
  }

  public static final class color {
    public static int accent = 0x7f050019;

    public static int amber = 0x7f05001c;

    public static int background_color = 0x7f05001f;

    public static int background_light = 0x7f050022;

    public static int black = 0x7f050025;

    public static int blue = 0x7f050026;

    public static int bodyStrong = 0x7f050027;

    public static int bodyWeak = 0x7f050028;

    public static int border_color = 0x7f050029;

    public static int border_focused = 0x7f05002a;

    public static int bottom_nav_icon_color = 0x7f05002b;

    public static int bottom_nav_text_color = 0x7f05002c;

    public static int card_background = 0x7f050037;

    public static int colorAccent = 0x7f05003c;

    public static int colorBackground = 0x7f05003d;

    public static int colorEarth = 0x7f05003e;

    public static int colorError = 0x7f05003f;

    public static int colorFire = 0x7f050040;

    public static int colorGold = 0x7f050041;

    public static int colorGrey = 0x7f050042;

    public static int colorInfo = 0x7f050043;

    public static int colorLightGrey = 0x7f050044;

    public static int colorMetal = 0x7f050045;

    public static int colorPrimary = 0x7f050046;

    public static int colorPrimaryContainer = 0x7f050047;

    public static int colorPrimaryDark = 0x7f050048;

    public static int colorSecondary = 0x7f050049;

    public static int colorSuccess = 0x7f05004a;

    public static int colorWarning = 0x7f05004b;

    public static int colorWater = 0x7f05004c;

    public static int colorWood = 0x7f05004d;

    public static int deleteIconColor = 0x7f05004e;

    public static int divider_color = 0x7f050079;

    public static int gender_selected_background = 0x7f05007e;

    public static int gender_selected_border = 0x7f05007f;

    public static int gender_unselected_background = 0x7f050080;

    public static int gender_unselected_border = 0x7f050081;

    public static int gray = 0x7f050082;

    public static int green = 0x7f050083;

    public static int hint_text_color = 0x7f050086;

    public static int lightGray = 0x7f050087;

    public static int orange = 0x7f050318;

    public static int primary = 0x7f050319;

    public static int primary_color = 0x7f05031a;

    public static int primary_text_color = 0x7f05031f;

    public static int primary_variant_color = 0x7f050324;

    public static int purple = 0x7f050325;

    public static int secondary_color = 0x7f050328;

    public static int secondary_text_color = 0x7f050329;

    public static int separatorColor = 0x7f05032e;

    public static int surface_color = 0x7f05032f;

    public static int teal = 0x7f050336;

    public static int tertiary_text_color = 0x7f050337;

    public static int textColorPrimary = 0x7f050338;

    public static int textColorSecondary = 0x7f050339;

    public static int text_primary = 0x7f05033a;

    public static int text_secondary = 0x7f05033b;

    public static int white = 0x7f050340;

    private color() {}
  }

  public static final class dimen {
    public static int bazi_container_margin_top = 0x7f060052;

    public static int bazi_item_size = 0x7f060053;

    public static int bazi_item_text_size = 0x7f060054;

    public static int bazi_pillar_spacing = 0x7f060055;

    public static int bazi_stem_branch_spacing = 0x7f060056;

    private dimen() {}
  }

  public static final class drawable {
    public static int add3x = 0x7f070078;

    public static int ai2 = 0x7f070079;

    public static int ai3 = 0x7f07007a;

    public static int analysis_content_bg = 0x7f07007b;

    public static int arrow3x = 0x7f07007c;

    public static int axiang = 0x7f07007f;

    public static int back2x = 0x7f070080;

    public static int background3 = 0x7f070081;

    public static int bg13x = 0x7f070082;

    public static int button_outline_brown = 0x7f07008b;

    public static int button_primary = 0x7f07008c;

    public static int button_primary_brown = 0x7f07008d;

    public static int button_primary_light = 0x7f07008e;

    public static int button_secondary = 0x7f07008f;

    public static int chart_bg12x = 0x7f070090;

    public static int chart_bg22x = 0x7f070091;

    public static int chart_bg32x = 0x7f070092;

    public static int circle_ai_button = 0x7f070093;

    public static int circle_earth = 0x7f070094;

    public static int circle_fire = 0x7f070095;

    public static int circle_gold = 0x7f070096;

    public static int circle_metal = 0x7f070097;

    public static int circle_water = 0x7f070098;

    public static int circle_wood = 0x7f070099;

    public static int close2x = 0x7f07009a;

    public static int community = 0x7f07009b;

    public static int community_content_bg = 0x7f07009c;

    public static int default_avatar = 0x7f07009d;

    public static int femle3x = 0x7f0700a3;

    public static int gender_selector_female = 0x7f0700a4;

    public static int gender_selector_male = 0x7f0700a5;

    public static int gradient_background = 0x7f0700a6;

    public static int gradient_primary = 0x7f0700a7;

    public static int gradient_red_background = 0x7f0700a8;

    public static int hepan2x = 0x7f0700a9;

    public static int horn21_b = 0x7f0700aa;

    public static int horn24_w = 0x7f0700ab;

    public static int ic_account = 0x7f0700ac;

    public static int ic_add = 0x7f0700ad;

    public static int ic_arrow_back = 0x7f0700ae;

    public static int ic_arrow_drop_down = 0x7f0700b0;

    public static int ic_arrow_right = 0x7f0700b1;

    public static int ic_comment = 0x7f0700ba;

    public static int ic_info = 0x7f0700bb;

    public static int ic_launcher = 0x7f0700bd;

    public static int ic_launcher_background = 0x7f0700be;

    public static int ic_launcher_foreground = 0x7f0700bf;

    public static int ic_like = 0x7f0700c0;

    public static int ic_location = 0x7f0700c1;

    public static int ic_logout = 0x7f0700c2;

    public static int ic_notification = 0x7f0700ca;

    public static int ic_phone = 0x7f0700cb;

    public static int ic_security = 0x7f0700cd;

    public static int ic_share = 0x7f0700ce;

    public static int ic_switch_view = 0x7f0700cf;

    public static int ic_theme = 0x7f0700d0;

    public static int ic_time = 0x7f0700d1;

    public static int img3 = 0x7f0700d2;

    public static int img8 = 0x7f0700d3;

    public static int link3x = 0x7f0700d5;

    public static int location_button_cancel = 0x7f0700d6;

    public static int location_button_confirm = 0x7f0700d7;

    public static int location_dialog_bg = 0x7f0700d8;

    public static int location_list_bg = 0x7f0700d9;

    public static int location_tab_normal = 0x7f0700da;

    public static int location_tab_selected = 0x7f0700db;

    public static int location_tag_background = 0x7f0700dc;

    public static int login_background_image = 0x7f0700dd;

    public static int luntan2x = 0x7f0700de;

    public static int male3x = 0x7f0700ea;

    public static int mingpan2x = 0x7f0700f5;

    public static int mingpan3x = 0x7f0700f6;

    public static int pan = 0x7f07012a;

    public static int pan2 = 0x7f07012b;

    public static int png3 = 0x7f07012c;

    public static int png5 = 0x7f07012d;

    public static int profile_image_shadow = 0x7f07012e;

    public static int relationship_tag_background = 0x7f07012f;

    public static int send = 0x7f070130;

    public static int send2x = 0x7f070131;

    public static int spinner_background_rounded = 0x7f070132;

    public static int square_earth = 0x7f070133;

    public static int square_fire = 0x7f070134;

    public static int square_metal = 0x7f070135;

    public static int square_water = 0x7f070136;

    public static int square_wood = 0x7f070137;

    public static int thank2x = 0x7f070139;

    public static int touxiangnan = 0x7f07013c;

    public static int touxiangnv = 0x7f07013d;

    public static int trapezoid_background = 0x7f07013e;

    public static int uparrow3x = 0x7f07013f;

    public static int wode2x = 0x7f070140;

    public static int zhuyebg = 0x7f070141;

    private drawable() {}
  }

  public static final class id {
    public static int aboutItem = 0x7f08000e;

    public static int accountSettingsItem = 0x7f080032;

    public static int action_birthInputFragment_to_chartResultFragment = 0x7f08003d;

    public static int action_chartResultFragment_to_birthInputFragment = 0x7f08003e;

    public static int action_chartResultFragment_to_feedbackFragment = 0x7f08003f;

    public static int action_chartResultFragment_to_navigation_ai_assistant = 0x7f080040;

    public static int action_chartResultFragment_to_navigation_charts = 0x7f080041;

    public static int action_chartResultFragment_to_navigation_life_analysis = 0x7f080042;

    public static int action_edit = 0x7f080046;

    public static int action_feedbackFragment_to_feedbackSuccessFragment = 0x7f080047;

    public static int action_navigation_charts_to_aiAssistantFragment = 0x7f08004e;

    public static int action_navigation_charts_to_birthInputFragment = 0x7f08004f;

    public static int action_navigation_charts_to_savedChartFragment = 0x7f080050;

    public static int action_navigation_compatibility_to_birthInputFragment = 0x7f080051;

    public static int action_navigation_profile_to_editProfileScreen = 0x7f080052;

    public static int action_savedChartFragment_to_baziLifeAnalysisFragment = 0x7f080053;

    public static int action_savedChartFragment_to_feedbackFragment = 0x7f080054;

    public static int action_savedChartFragment_to_navigation_ai_assistant = 0x7f080055;

    public static int adviceArrow = 0x7f08005a;

    public static int adviceHeader = 0x7f08005b;

    public static int ageRangeText = 0x7f08005c;

    public static int agreementTextView = 0x7f08005d;

    public static int aiAssistantButton = 0x7f08005e;

    public static int appNameTextView = 0x7f08006a;

    public static int arrowDayMaster = 0x7f08006c;

    public static int arrowDayMasterVitality = 0x7f08006d;

    public static int arrowDevelopment = 0x7f08006e;

    public static int arrowEducation = 0x7f08006f;

    public static int arrowElementBalance = 0x7f080070;

    public static int arrowFamilyHarmony = 0x7f080071;

    public static int arrowFinancialManagement = 0x7f080072;

    public static int arrowGodType = 0x7f080073;

    public static int arrowHealthAdvice = 0x7f080074;

    public static int arrowHourPillar = 0x7f080075;

    public static int arrowLuckImpact = 0x7f080076;

    public static int arrowParentAdvice = 0x7f080077;

    public static int arrowShiShenHealth = 0x7f080078;

    public static int arrowShiShenTips = 0x7f080079;

    public static int arrowSpecialRelationships = 0x7f08007a;

    public static int arrowTenGod = 0x7f08007b;

    public static int arrowWealthAccumulation = 0x7f08007c;

    public static int arrowWealthAdvice = 0x7f08007d;

    public static int arrowYearMonth = 0x7f08007e;

    public static int arrowYouthCareer = 0x7f08007f;

    public static int avatarImageView = 0x7f080086;

    public static int backButton = 0x7f080088;

    public static int basicInfoCard = 0x7f08008b;

    public static int baziLifeAnalysisFragment = 0x7f08008c;

    public static int bestMatchAnalysisText = 0x7f080091;

    public static int bestMatchArrow = 0x7f080092;

    public static int bestMatchHeader = 0x7f080093;

    public static int birthDateInput = 0x7f080094;

    public static int birthInputFragment = 0x7f080095;

    public static int birthPlaceInput = 0x7f080096;

    public static int birthPlaceInputLayout = 0x7f080097;

    public static int birthPlaceText = 0x7f080098;

    public static int birthTimeCard = 0x7f080099;

    public static int birthTimeInput = 0x7f08009a;

    public static int birthTimeText = 0x7f08009b;

    public static int bodyStrengthResultText = 0x7f08009d;

    public static int branchGodTypeText = 0x7f0800a3;

    public static int branchRelationText = 0x7f0800a4;

    public static int branchText = 0x7f0800a5;

    public static int buttonContainer = 0x7f0800a6;

    public static int calculateButton = 0x7f0800a9;

    public static int cancelButton = 0x7f0800ab;

    public static int centerDivider = 0x7f0800b0;

    public static int chartCardContainer = 0x7f0800b7;

    public static int chartNameInput = 0x7f0800b8;

    public static int chartNameText = 0x7f0800b9;

    public static int chartResultFragment = 0x7f0800ba;

    public static int childrenDevelopmentText = 0x7f0800bd;

    public static int codeEditText = 0x7f0800c5;

    public static int codeInputLayout = 0x7f0800c6;

    public static int combinedAnalysisCard = 0x7f0800c9;

    public static int commentButton = 0x7f0800ca;

    public static int commentCountTextView = 0x7f0800cb;

    public static int comprehensiveAnalysisText = 0x7f0800cd;

    public static int comprehensiveArrow = 0x7f0800ce;

    public static int comprehensiveHeader = 0x7f0800cf;

    public static int confirmButton = 0x7f0800d1;

    public static int contentCard = 0x7f0800d7;

    public static int contentTextView = 0x7f0800d9;

    public static int criticalAgeAnalysisText = 0x7f0800e0;

    public static int criticalAgeArrow = 0x7f0800e1;

    public static int criticalAgeHeader = 0x7f0800e2;

    public static int currentChartButton = 0x7f0800e3;

    public static int dateInputLayout = 0x7f0800e8;

    public static int datePickerButton = 0x7f0800e9;

    public static int dayBranchText = 0x7f0800eb;

    public static int dayBranchText2 = 0x7f0800ec;

    public static int dayEmptyText = 0x7f0800ed;

    public static int dayGodTypeText = 0x7f0800ee;

    public static int dayGodTypeText2 = 0x7f0800ef;

    public static int dayHiddenGod1 = 0x7f0800f0;

    public static int dayHiddenGod12 = 0x7f0800f1;

    public static int dayHiddenGod2 = 0x7f0800f2;

    public static int dayHiddenGod22 = 0x7f0800f3;

    public static int dayHiddenGod3 = 0x7f0800f4;

    public static int dayHiddenGod32 = 0x7f0800f5;

    public static int dayHiddenStem1 = 0x7f0800f6;

    public static int dayHiddenStem12 = 0x7f0800f7;

    public static int dayHiddenStem2 = 0x7f0800f8;

    public static int dayHiddenStem22 = 0x7f0800f9;

    public static int dayHiddenStem3 = 0x7f0800fa;

    public static int dayHiddenStem32 = 0x7f0800fb;

    public static int dayMasterAnalysisText = 0x7f0800fc;

    public static int dayMasterArrow = 0x7f0800fd;

    public static int dayMasterCard = 0x7f0800fe;

    public static int dayMasterCareerText = 0x7f0800ff;

    public static int dayMasterElement = 0x7f080100;

    public static int dayMasterGodText = 0x7f080101;

    public static int dayMasterHeader = 0x7f080102;

    public static int dayMasterText = 0x7f080103;

    public static int dayMasterVitalityText = 0x7f080104;

    public static int dayNaYinText = 0x7f080105;

    public static int dayNaYinText2 = 0x7f080106;

    public static int dayPicker = 0x7f080107;

    public static int dayStemText = 0x7f080108;

    public static int dayStemText2 = 0x7f080109;

    public static int decorativeDivider = 0x7f08010d;

    public static int deleteChartButton = 0x7f08010f;

    public static int detailedChartNameText = 0x7f080117;

    public static int detailedGenderText = 0x7f080118;

    public static int detailedInfoCard = 0x7f080119;

    public static int developmentAdviceText = 0x7f08011a;

    public static int developmentArrow = 0x7f08011b;

    public static int developmentHeader = 0x7f08011c;

    public static int earthIndicator = 0x7f08012e;

    public static int editChartFab = 0x7f080134;

    public static int editProfileScreen = 0x7f080135;

    public static int eightDimensionAnalysisButton = 0x7f080138;

    public static int elementBalanceAnalysisText = 0x7f08013a;

    public static int elementBalanceArrow = 0x7f08013b;

    public static int elementBalanceHeader = 0x7f08013c;

    public static int elementBalanceText = 0x7f08013d;

    public static int elementChartView = 0x7f08013e;

    public static int fabAddPost = 0x7f080148;

    public static int familyHarmonyText = 0x7f08014a;

    public static int favorableGodsText = 0x7f08014b;

    public static int feedbackButton = 0x7f08014c;

    public static int feedbackFragment = 0x7f08014d;

    public static int feedbackSuccessFragment = 0x7f08014e;

    public static int femaleCard = 0x7f08014f;

    public static int femaleRadio = 0x7f080150;

    public static int femaleRadioButton = 0x7f080151;

    public static int financialManagementText = 0x7f080156;

    public static int fireIndicator = 0x7f080157;

    public static int flowingChartButton = 0x7f080160;

    public static int friendArrow = 0x7f080163;

    public static int friendCompetitorText = 0x7f080164;

    public static int friendHeader = 0x7f080165;

    public static int ganZhiRelationCard = 0x7f080168;

    public static int genderRadioGroup = 0x7f080169;

    public static int genderText = 0x7f08016a;

    public static int godTypeAnalysisText = 0x7f08016e;

    public static int godTypeArrow = 0x7f08016f;

    public static int godTypeCareerText = 0x7f080170;

    public static int godTypeHeader = 0x7f080171;

    public static int godTypeText = 0x7f080172;

    public static int headerDayMaster = 0x7f080179;

    public static int headerDayMasterVitality = 0x7f08017a;

    public static int headerDevelopment = 0x7f08017b;

    public static int headerEducation = 0x7f08017c;

    public static int headerElementBalance = 0x7f08017d;

    public static int headerFamilyHarmony = 0x7f08017e;

    public static int headerFinancialManagement = 0x7f08017f;

    public static int headerGodType = 0x7f080180;

    public static int headerHealthAdvice = 0x7f080181;

    public static int headerHourPillar = 0x7f080182;

    public static int headerLayout = 0x7f080183;

    public static int headerLuckImpact = 0x7f080184;

    public static int headerParentAdvice = 0x7f080185;

    public static int headerShiShenHealth = 0x7f080186;

    public static int headerShiShenTips = 0x7f080187;

    public static int headerSpecialRelationships = 0x7f080188;

    public static int headerTenGod = 0x7f080189;

    public static int headerWealthAccumulation = 0x7f08018a;

    public static int headerWealthAdvice = 0x7f08018b;

    public static int headerYearMonth = 0x7f08018c;

    public static int headerYouthCareer = 0x7f08018d;

    public static int healthAdviceText = 0x7f08018f;

    public static int hourBranchText = 0x7f080199;

    public static int hourBranchText2 = 0x7f08019a;

    public static int hourEmptyText = 0x7f08019b;

    public static int hourGodTypeText = 0x7f08019c;

    public static int hourGodTypeText2 = 0x7f08019d;

    public static int hourHiddenGod1 = 0x7f08019e;

    public static int hourHiddenGod12 = 0x7f08019f;

    public static int hourHiddenGod2 = 0x7f0801a0;

    public static int hourHiddenGod22 = 0x7f0801a1;

    public static int hourHiddenGod3 = 0x7f0801a2;

    public static int hourHiddenGod32 = 0x7f0801a3;

    public static int hourHiddenStem1 = 0x7f0801a4;

    public static int hourHiddenStem12 = 0x7f0801a5;

    public static int hourHiddenStem2 = 0x7f0801a6;

    public static int hourHiddenStem22 = 0x7f0801a7;

    public static int hourHiddenStem3 = 0x7f0801a8;

    public static int hourHiddenStem32 = 0x7f0801a9;

    public static int hourNaYinText = 0x7f0801aa;

    public static int hourNaYinText2 = 0x7f0801ab;

    public static int hourPillarChildrenText = 0x7f0801ac;

    public static int hourStemText = 0x7f0801ad;

    public static int hourStemText2 = 0x7f0801ae;

    public static int interpersonalArrow = 0x7f0801ba;

    public static int interpersonalHeader = 0x7f0801bb;

    public static int interpersonalPatternText = 0x7f0801bc;

    public static int leapMonthCheckBox = 0x7f0801c6;

    public static int likeButton = 0x7f0801ca;

    public static int likeCountTextView = 0x7f0801cb;

    public static int loadingProgressBar = 0x7f0801d1;

    public static int locationText = 0x7f0801d3;

    public static int loginButton = 0x7f0801d4;

    public static int loginCard = 0x7f0801d5;

    public static int logoutItem = 0x7f0801d6;

    public static int luckImpactText = 0x7f0801d8;

    public static int luckyColorText = 0x7f0801d9;

    public static int luckyDirectionText = 0x7f0801da;

    public static int lunarDateText = 0x7f0801db;

    public static int lunarDayText = 0x7f0801dc;

    public static int lunarHourText = 0x7f0801dd;

    public static int lunarMonthText = 0x7f0801de;

    public static int lunarSwitch = 0x7f0801df;

    public static int lunarYearText = 0x7f0801e0;

    public static int lv_city = 0x7f0801e1;

    public static int lv_district = 0x7f0801e2;

    public static int lv_province = 0x7f0801e3;

    public static int main = 0x7f0801e5;

    public static int majorFortunePillarsLayout = 0x7f0801e6;

    public static int maleCard = 0x7f0801e7;

    public static int maleRadio = 0x7f0801e8;

    public static int maleRadioButton = 0x7f0801e9;

    public static int marriagePalaceAnalysisText = 0x7f0801ee;

    public static int marriagePalaceArrow = 0x7f0801ef;

    public static int marriagePalaceHeader = 0x7f0801f0;

    public static int marriageStabilityAnalysisText = 0x7f0801f1;

    public static int metalIndicator = 0x7f08020b;

    public static int monthBranchText = 0x7f08020e;

    public static int monthBranchText2 = 0x7f08020f;

    public static int monthEmptyText = 0x7f080210;

    public static int monthGodTypeText = 0x7f080211;

    public static int monthGodTypeText2 = 0x7f080212;

    public static int monthHiddenGod1 = 0x7f080213;

    public static int monthHiddenGod12 = 0x7f080214;

    public static int monthHiddenGod2 = 0x7f080215;

    public static int monthHiddenGod22 = 0x7f080216;

    public static int monthHiddenGod3 = 0x7f080217;

    public static int monthHiddenGod32 = 0x7f080218;

    public static int monthHiddenStem1 = 0x7f080219;

    public static int monthHiddenStem12 = 0x7f08021a;

    public static int monthHiddenStem2 = 0x7f08021b;

    public static int monthHiddenStem22 = 0x7f08021c;

    public static int monthHiddenStem3 = 0x7f08021d;

    public static int monthHiddenStem32 = 0x7f08021e;

    public static int monthNaYinText = 0x7f08021f;

    public static int monthNaYinText2 = 0x7f080220;

    public static int monthPicker = 0x7f080221;

    public static int monthStemText = 0x7f080222;

    public static int monthStemText2 = 0x7f080223;

    public static int nav_graph = 0x7f080244;

    public static int nav_host_fragment = 0x7f080245;

    public static int nav_view = 0x7f080247;

    public static int navigation_ai_assistant = 0x7f080248;

    public static int navigation_charts = 0x7f08024f;

    public static int navigation_community = 0x7f080250;

    public static int navigation_compatibility = 0x7f080251;

    public static int navigation_profile = 0x7f080253;

    public static int noticeCard = 0x7f08025c;

    public static int notificationSettingsItem = 0x7f08025d;

    public static int pageFrameLayout = 0x7f080276;

    public static int parentAdviceText = 0x7f080279;

    public static int parentChildEducationText = 0x7f08027a;

    public static int peachBlossomAnalysisText = 0x7f080281;

    public static int peachBlossomArrow = 0x7f080282;

    public static int peachBlossomHeader = 0x7f080283;

    public static int phoneEditText = 0x7f080286;

    public static int phoneInputLayout = 0x7f080287;

    public static int pickerContainer = 0x7f080288;

    public static int postImageCard = 0x7f08028c;

    public static int postImageView = 0x7f08028d;

    public static int previewText = 0x7f080290;

    public static int profileImage = 0x7f080291;

    public static int progressBar = 0x7f080292;

    public static int radarChart = 0x7f080295;

    public static int recyclerView = 0x7f080299;

    public static int relationshipAdviceArrow = 0x7f08029a;

    public static int relationshipAdviceHeader = 0x7f08029b;

    public static int relationshipAdviceText = 0x7f08029c;

    public static int relationshipTypeSpinner = 0x7f08029d;

    public static int saveButton = 0x7f0802a7;

    public static int savedChartFragment = 0x7f0802aa;

    public static int sendCodeButton = 0x7f0802c0;

    public static int shiShenHealthText = 0x7f0802c3;

    public static int shiShenTipsText = 0x7f0802c4;

    public static int solarDayText = 0x7f0802d3;

    public static int solarHourText = 0x7f0802d4;

    public static int solarMonthText = 0x7f0802d5;

    public static int solarYearText = 0x7f0802d6;

    public static int specialRelationshipsText = 0x7f0802d9;

    public static int spouseCharacteristicsArrow = 0x7f0802dd;

    public static int spouseCharacteristicsHeader = 0x7f0802de;

    public static int spouseCharacteristicsText = 0x7f0802df;

    public static int spouseStarAnalysisText = 0x7f0802e0;

    public static int spouseStarArrow = 0x7f0802e1;

    public static int spouseStarHeader = 0x7f0802e2;

    public static int stabilityArrow = 0x7f0802ea;

    public static int stabilityHeader = 0x7f0802eb;

    public static int statusBarSpacer = 0x7f0802f3;

    public static int statusTextView = 0x7f0802f4;

    public static int stemRelationText = 0x7f0802f5;

    public static int stemText = 0x7f0802f6;

    public static int subtitleText = 0x7f0802fb;

    public static int subtitleTextView = 0x7f0802fc;

    public static int tabLayout = 0x7f0802fe;

    public static int tenGodChildrenText = 0x7f08030f;

    public static int tenGodFamilyText = 0x7f080310;

    public static int themeSettingsItem = 0x7f080321;

    public static int timeInputLayout = 0x7f080323;

    public static int timePickerButton = 0x7f080324;

    public static int timeTextView = 0x7f080325;

    public static int titleText = 0x7f080328;

    public static int toolbar = 0x7f08032b;

    public static int tv_analysis_content = 0x7f08033a;

    public static int tv_analysis_title = 0x7f08033b;

    public static int tv_cancel = 0x7f08033c;

    public static int tv_city = 0x7f08033d;

    public static int tv_confirm = 0x7f08033e;

    public static int tv_district = 0x7f08033f;

    public static int tv_luck_info = 0x7f080340;

    public static int tv_province = 0x7f080341;

    public static int userEmail = 0x7f080347;

    public static int userInfoContainer = 0x7f080348;

    public static int userInfoLayout = 0x7f080349;

    public static int userLocation = 0x7f08034a;

    public static int userName = 0x7f08034b;

    public static int usernameTextView = 0x7f08034c;

    public static int versionTextView = 0x7f08034d;

    public static int viewPager = 0x7f080350;

    public static int waterIndicator = 0x7f08035a;

    public static int wealthAccumulationText = 0x7f08035b;

    public static int wealthAdviceText = 0x7f08035c;

    public static int woodIndicator = 0x7f080361;

    public static int yearBranchText = 0x7f080368;

    public static int yearBranchText2 = 0x7f080369;

    public static int yearEmptyText = 0x7f08036a;

    public static int yearFortunePillarsLayout = 0x7f08036b;

    public static int yearGodTypeText = 0x7f08036c;

    public static int yearGodTypeText2 = 0x7f08036d;

    public static int yearHiddenGod1 = 0x7f08036e;

    public static int yearHiddenGod12 = 0x7f08036f;

    public static int yearHiddenGod2 = 0x7f080370;

    public static int yearHiddenGod22 = 0x7f080371;

    public static int yearHiddenGod3 = 0x7f080372;

    public static int yearHiddenGod32 = 0x7f080373;

    public static int yearHiddenStem1 = 0x7f080374;

    public static int yearHiddenStem12 = 0x7f080375;

    public static int yearHiddenStem2 = 0x7f080376;

    public static int yearHiddenStem22 = 0x7f080377;

    public static int yearHiddenStem3 = 0x7f080378;

    public static int yearHiddenStem32 = 0x7f080379;

    public static int yearMonthPillarText = 0x7f08037a;

    public static int yearNaYinText = 0x7f08037b;

    public static int yearNaYinText2 = 0x7f08037c;

    public static int yearPicker = 0x7f08037d;

    public static int yearStemText = 0x7f08037e;

    public static int yearStemText2 = 0x7f08037f;

    public static int yearText = 0x7f080380;

    public static int youthCareerText = 0x7f080381;

    private id() {}
  }

  public static final class layout {
    public static int activity_login = 0x7f0b001c;

    public static int activity_main = 0x7f0b001d;

    public static int activity_splash = 0x7f0b001e;

    public static int card_detailed_chart = 0x7f0b001f;

    public static int dialog_edit_chart = 0x7f0b0030;

    public static int dialog_location_picker = 0x7f0b0031;

    public static int dialog_lunar_date_picker = 0x7f0b0032;

    public static int dialog_save_chart = 0x7f0b0033;

    public static int fortune_pillar_item = 0x7f0b0034;

    public static int fragment_bazi_life_analysis = 0x7f0b0035;

    public static int fragment_birth_input = 0x7f0b0036;

    public static int fragment_career_analysis = 0x7f0b0037;

    public static int fragment_chart_result = 0x7f0b0038;

    public static int fragment_children_analysis = 0x7f0b0039;

    public static int fragment_community = 0x7f0b003a;

    public static int fragment_community_tab = 0x7f0b003b;

    public static int fragment_compatibility = 0x7f0b003c;

    public static int fragment_dimension_proportion = 0x7f0b003d;

    public static int fragment_health_analysis = 0x7f0b003e;

    public static int fragment_marriage_analysis = 0x7f0b003f;

    public static int fragment_parent_analysis = 0x7f0b0040;

    public static int fragment_personality_analysis = 0x7f0b0041;

    public static int fragment_profile = 0x7f0b0042;

    public static int fragment_relationship_analysis = 0x7f0b0043;

    public static int fragment_wealth_analysis = 0x7f0b0044;

    public static int item_location_option = 0x7f0b0047;

    public static int item_post = 0x7f0b0048;

    public static int page_container = 0x7f0b0082;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 0x7f0e0000;

    public static int menu_saved_chart = 0x7f0e0001;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;

    private mipmap() {}
  }

  public static final class navigation {
    public static int nav_graph = 0x7f100000;

    private navigation() {}
  }

  public static final class string {
    public static int app_name = 0x7f12001c;

    public static int bazi_permission_agreement = 0x7f12001f;

    public static int bazi_permission_cancel = 0x7f120020;

    public static int bazi_permission_confirm = 0x7f120021;

    public static int bazi_permission_description = 0x7f120022;

    public static int bazi_permission_title = 0x7f120023;

    public static int birth_location_hint = 0x7f120024;

    public static int birth_location_label = 0x7f120025;

    public static int birth_time_hint = 0x7f120026;

    public static int birth_time_label = 0x7f120027;

    public static int cancel = 0x7f120035;

    public static int chart_name_hint = 0x7f120039;

    public static int chart_name_label = 0x7f12003a;

    public static int chart_type_label = 0x7f12003b;

    public static int delete_chart = 0x7f120041;

    public static int edit_chart_title = 0x7f120044;

    public static int gender_female = 0x7f12004a;

    public static int gender_label = 0x7f12004b;

    public static int gender_male = 0x7f12004c;

    public static int lunar_calendar = 0x7f120052;

    public static int match_analysis_title = 0x7f12009b;

    public static int match_contact_button = 0x7f12009c;

    public static int match_detail_title = 0x7f12009d;

    public static int match_empty_description = 0x7f12009e;

    public static int match_empty_state = 0x7f12009f;

    public static int match_feature_shengxiao = 0x7f1200a0;

    public static int match_feature_shishen = 0x7f1200a1;

    public static int match_feature_wuxing = 0x7f1200a2;

    public static int match_loading = 0x7f1200a3;

    public static int match_save_button = 0x7f1200a4;

    public static int match_shishen_title = 0x7f1200a5;

    public static int match_start_button = 0x7f1200a6;

    public static int match_status_title = 0x7f1200a7;

    public static int match_title = 0x7f1200a8;

    public static int privacy_protection_content = 0x7f120106;

    public static int privacy_protection_title = 0x7f120107;

    public static int save = 0x7f12010a;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_AIprophet = 0x7f13004b;

    public static int SettingsArrow = 0x7f130159;

    public static int SettingsDivider = 0x7f13015a;

    public static int SettingsIcon = 0x7f13015b;

    public static int SettingsItem = 0x7f13015c;

    public static int SettingsText = 0x7f13015d;

    public static int ShapeAppearanceOverlay_MyApp_Button_Circle = 0x7f13019c;

    public static int Theme_AIprophet = 0x7f130215;

    public static int Theme_AIprophet_NoActionBar = 0x7f130216;

    public static int circleImageView = 0x7f130472;

    private style() {}
  }

  public static final class styleable {
    public static int[] PillarView = {
      0x7f03049d
    };

    public static int PillarView_textSize;

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;

    public static int network_security_config = 0x7f140003;

    private xml() {}
  }
}
