/*
 * Defines a fixed table of 1100 named int constants and nothing else: no methods, no mutable state
 * and no required call order. The values run without gaps from 2131296256 up to 2131297355, one
 * apart. They follow the field names sorted by raw character code, where digits come before
 * uppercase letters, uppercase before the underscore, and the underscore before lowercase. No two
 * fields share a value, so each number matches exactly one name.
 */
package com.code.youpos;

/**
 * Final, with no declared constructor or methods. Java still supplies a public no-argument
 * constructor, but an instance would carry no data because every field is static. Reading any
 * field needs no object and no setup call.
 */
public final class R$id {
  /**
   * First field and smallest value. A field's value minus 2131296256 gives its zero-based position
   * in the list: ALT is 0, CTRL is 1, META is 5, and the last field is 1099. In hexadecimal the
   * base is 0x7F090000. Every value therefore keeps the same upper 16 bits, and only the low half
   * changes, from 0x0000 up to 0x044B.
   */
  public static final int ALT = 2131296256;
  
  /**
   * No field here is zero or negative. An int still at its default of 0, or set to -1, never
   * equals any of these constants, so comparing such a value against them is always false.
   */
  public static final int CTRL = 2131296257;
  
  /**
   * Sorts ahead of FixedBehind because names compare by character code. After the shared F,
   * uppercase U (0x55) is lower than lowercase i (0x69). The same rule puts META ahead of
   * MatchLayout, since E is below a.
   */
  public static final int FUNCTION = 2131296258;
  
  /**
   * FixedBehind and FixedFront are neighbours, 2131296259 and 2131296260. B ranks below F in the
   * fourth... rather, after the shared Fixed, B ranks below F, so Behind comes first.
   */
  public static final int FixedBehind = 2131296259;
  
  public static final int FixedFront = 2131296260;
  
  /**
   * Java treats every field here as a constant variable. A class that names one of these fields
   * keeps the value it saw when it was compiled. Changing a number in this file therefore reaches
   * other classes only once they are compiled again.
   */
  public static final int META = 2131296261;
  
  public static final int MatchLayout = 2131296262;
  
  /**
   * All values are distinct compile-time constants. Any group of these fields, such as ALT, CTRL,
   * META, SHIFT and SYM (positions 0, 1, 5, 7 and 8), can serve together as case labels in one
   * switch without a duplicate-label error.
   */
  public static final int SHIFT = 2131296263;
  
  public static final int SYM = 2131296264;
  
  /**
   * Comes after SYM, not before it. The second characters are Y (0x59) and c (0x63), and the
   * uppercase Y wins. Scale sits at position 9, value 2131296265.
   */
  public static final int Scale = 2131296265;
  
  /**
   * The digit 1 (0x31) is lower than r (0x72), so this name comes before Translate although both
   * start with T. Digits rank below every letter and below the underscore.
   */
  public static final int T1_tixian_ = 2131296266;
  
  public static final int Translate = 2131296267;
  
  /**
   * First name that starts with a lowercase letter. It follows Translate because every lowercase
   * letter has a higher code than any uppercase one. Position 12, value 2131296268.
   */
  public static final int about_version = 2131296268;
  
  public static final int account = 2131296269;
  
  public static final int accountStatus = 2131296270;
  
  public static final int action0 = 2131296271;
  
  public static final int action_bar = 2131296272;
  
  public static final int action_bar_activity_content = 2131296273;
  
  public static final int action_bar_container = 2131296274;
  
  public static final int action_bar_root = 2131296275;
  
  public static final int action_bar_spinner = 2131296276;
  
  public static final int action_bar_subtitle = 2131296277;
  
  public static final int action_bar_title = 2131296278;
  
  public static final int action_container = 2131296279;
  
  public static final int action_context_bar = 2131296280;
  
  public static final int action_divider = 2131296281;
  
  public static final int action_image = 2131296282;
  
  public static final int action_menu_divider = 2131296283;
  
  public static final int action_menu_presenter = 2131296284;
  
  public static final int action_mode_bar = 2131296285;
  
  public static final int action_mode_bar_stub = 2131296286;
  
  public static final int action_mode_close_button = 2131296287;
  
  public static final int action_text = 2131296288;
  
  /**
   * Starts a run of seven consecutive values, 2131296289 through 2131296295, that ends at
   * actionlive_shake_head_checkbox. The names ending in _layout with the same middle words are
   * spread out, for example blink_layout at 2131296350 and nod_layout at 2131296861. A layout
   * value therefore sits at no fixed distance from its checkbox value.
   */
  public static final int actionlive_blink_checkbox = 2131296289;
  
  public static final int actionlive_left_turn_checkbox = 2131296290;
  
  public static final int actionlive_look_up_checkbox = 2131296291;
  
  public static final int actionlive_nod_checkbox = 2131296292;
  
  public static final int actionlive_open_mouth_checkbox = 2131296293;
  
  public static final int actionlive_right_turn_checkbox = 2131296294;
  
  public static final int actionlive_shake_head_checkbox = 2131296295;
  
  public static final int actions = 2131296296;
  
  public static final int activity_chooser_view_content = 2131296297;
  
  public static final int add = 2131296298;
  
  public static final int add_next = 2131296299;
  
  public static final int addr = 2131296300;
  
  public static final int address = 2131296301;
  
  public static final int addressDetail = 2131296302;
  
  public static final int addressGroup = 2131296303;
  
  public static final int affirm = 2131296304;
  
  public static final int alertTitle = 2131296305;
  
  public static final int all = 2131296306;
  
  public static final int always = 2131296307;
  
  public static final int applyStatus = 2131296308;
  
  /**
   * The names area, area_, area_name, area_name_open, area_open and area_s take 2131296309 to
   * 2131296314. A name that is a prefix of another sorts first, so area precedes area_. After the
   * shared area_, the next letters n, o and s decide the order of the rest.
   */
  public static final int area = 2131296309;
  
  public static final int area_ = 2131296310;
  
  public static final int area_name = 2131296311;
  
  public static final int area_name_open = 2131296312;
  
  public static final int area_open = 2131296313;
  
  public static final int area_s = 2131296314;
  
  public static final int async = 2131296315;
  
  public static final int authStatus = 2131296316;
  
  public static final int authentication_btn = 2131296317;
  
  public static final int authentication_num = 2131296318;
  
  public static final int authentication_num_new = 2131296319;
  
  public static final int auto = 2131296320;
  
  public static final int back = 2131296321;
  
  public static final int back_add = 2131296322;
  
  /**
   * The names bank, bankName, bankType and bank_ are consecutive at 2131296323 to 2131296326,
   * because N (0x4E) and T (0x54) rank below the underscore (0x5F). The bank_ names continue up to
   * bank_typename. Only then does bankcard appear, at 2131296338, since lowercase c outranks the
   * underscore.
   */
  public static final int bank = 2131296323;
  
  public static final int bankName = 2131296324;
  
  public static final int bankType = 2131296325;
  
  public static final int bank_ = 2131296326;
  
  public static final int bank_card = 2131296327;
  
  public static final int bank_check = 2131296328;
  
  public static final int bank_na = 2131296329;
  
  public static final int bank_name = 2131296330;
  
  public static final int bank_nameopen = 2131296331;
  
  public static final int bank_num = 2131296332;
  
  public static final int bank_open = 2131296333;
  
  public static final int bank_photoshop = 2131296334;
  
  public static final int bank_s = 2131296335;
  
  public static final int bank_sopen = 2131296336;
  
  public static final int bank_typename = 2131296337;
  
  public static final int bankcard = 2131296338;
  
  public static final int bankno_open = 2131296339;
  
  public static final int banktv = 2131296340;
  
  public static final int banner = 2131296341;
  
  public static final int banner_image = 2131296342;
  
  public static final int banner_indicator_container = 2131296343;
  
  public static final int barrier = 2131296344;
  
  public static final int beginning = 2131296345;
  
  public static final int bind = 2131296346;
  
  public static final int bind_term = 2131296347;
  
  public static final int blank = 2131296348;
  
  public static final int blank_name = 2131296349;
  
  public static final int blink_layout = 2131296350;
  
  /**
   * The eight names from blockBank to blockUnion are consecutive at 2131296351 to 2131296358.
   * blocking follows at 2131296359 because the lowercase i after block ranks above every capital
   * letter used in that group.
   */
  public static final int blockBank = 2131296351;
  
  public static final int blockBankOpen = 2131296352;
  
  public static final int blockId = 2131296353;
  
  public static final int blockInfo = 2131296354;
  
  public static final int blockLicense = 2131296355;
  
  public static final int blockQualification = 2131296356;
  
  public static final int blockSettle = 2131296357;
  
  public static final int blockUnion = 2131296358;
  
  public static final int blocking = 2131296359;
  
  public static final int bnts = 2131296360;
  
  public static final int boardview = 2131296361;
  
  public static final int bottom = 2131296362;
  
  public static final int bt_cancel = 2131296363;
  
  public static final int bt_consumer_authentication = 2131296364;
  
  public static final int bt_photoshop = 2131296365;
  
  /**
   * Opens the btn names. The two capitalised names, btnLogin and btnReWithdraw, come next, then
   * every btn_ name, and last btnnext at 2131296394, because the lowercase n ranks above the
   * underscore.
   */
  public static final int btn = 2131296366;
  
  public static final int btnLogin = 2131296367;
  
  public static final int btnReWithdraw = 2131296368;
  
  /**
   * Inside the btn_ names the order goes letter by letter. btn_aliauthReport comes before
   * btn_aliauthlink because uppercase R (0x52) is below l (0x6C). The same holds later for
   * btn_wxauthReport at 2131296392 and btn_wxauthlink at 2131296393.
   */
  public static final int btn_aliauthReport = 2131296369;
  
  public static final int btn_aliauthlink = 2131296370;
  
  public static final int btn_bluetooth = 2131296371;
  
  public static final int btn_cancel = 2131296372;
  
  public static final int btn_click = 2131296373;
  
  public static final int btn_login = 2131296374;
  
  public static final int btn_msg = 2131296375;
  
  public static final int btn_new = 2131296376;
  
  public static final int btn_next = 2131296377;
  
  public static final int btn_ocr = 2131296378;
  
  public static final int btn_ok = 2131296379;
  
  public static final int btn_open = 2131296380;
  
  public static final int btn_pass = 2131296381;
  
  public static final int btn_pick_photo = 2131296382;
  
  public static final int btn_recollect = 2131296383;
  
  public static final int btn_reg = 2131296384;
  
  public static final int btn_return_home = 2131296385;
  
  public static final int btn_scan = 2131296386;
  
  public static final int btn_sms = 2131296387;
  
  public static final int btn_sms_new = 2131296388;
  
  public static final int btn_sum = 2131296389;
  
  public static final int btn_take_photo = 2131296390;
  
  public static final int btn_top = 2131296391;
  
  public static final int btn_wxauthReport = 2131296392;
  
  public static final int btn_wxauthlink = 2131296393;
  
  public static final int btnnext = 2131296394;
  
  public static final int bufang = 2131296395;
  
  public static final int busiScope = 2131296396;
  
  public static final int businessLicense = 2131296397;
  
  public static final int businessName = 2131296398;
  
  public static final int businessScope = 2131296399;
  
  public static final int businessarea = 2131296400;
  
  public static final int businesstime = 2131296401;
  
  public static final int businesstv = 2131296402;
  
  public static final int buttonPanel = 2131296403;
  
  public static final int calendar_grid = 2131296404;
  
  public static final int calendar_view = 2131296405;
  
  public static final int can_tixian_ = 2131296406;
  
  public static final int cancel = 2131296407;
  
  public static final int cancelStatus = 2131296408;
  
  public static final int cancel_action = 2131296409;
  
  public static final int cancel_udapter = 2131296410;
  
  public static final int capture_container = 2131296411;
  
  public static final int capture_crop_view = 2131296412;
  
  public static final int capture_preview = 2131296413;
  
  public static final int cardNo = 2131296414;
  
  public static final int cardTail = 2131296415;
  
  public static final int card_check = 2131296416;
  
  public static final int card_fc = 2131296417;
  
  public static final int card_image = 2131296418;
  
  public static final int card_name = 2131296419;
  
  public static final int card_name_ = 2131296420;
  
  public static final int card_no = 2131296421;
  
  public static final int card_type = 2131296422;
  
  public static final int card_type_no = 2131296423;
  
  public static final int card_user_name = 2131296424;
  
  /**
   * cashback_amount, cashback_status and cashback_time are consecutive at 2131296425 to
   * 2131296427. cbBle at 2131296428 then comes before cb_status and cb_time, 2131296429 and
   * 2131296430, because capital B is below the underscore.
   */
  public static final int cashback_amount = 2131296425;
  
  public static final int cashback_status = 2131296426;
  
  public static final int cashback_time = 2131296427;
  
  public static final int cbBle = 2131296428;
  
  public static final int cb_status = 2131296429;
  
  public static final int cb_time = 2131296430;
  
  public static final int center = 2131296431;
  
  public static final int center_horizontal = 2131296432;
  
  public static final int center_vertical = 2131296433;
  
  public static final int chains = 2131296434;
  
  public static final int change = 2131296435;
  
  public static final int changj_photoshop = 2131296436;
  
  public static final int channelName = 2131296437;
  
  public static final int channelNo = 2131296438;
  
  /**
   * checkBox here and checkbox at 2131296446 are separate fields whose names differ only in case.
   * One compiles anywhere the other would, so using the wrong one gives a value 7 away and no
   * error. The same trap applies to checkXuan and check_xuan, loginLoss and login_loss, legalName
   * and legalname, and recyclerView and recycler_view.
   */
  public static final int checkBox = 2131296439;
  
  public static final int checkText = 2131296440;
  
  public static final int checkXuan = 2131296441;
  
  public static final int check_remember = 2131296442;
  
  public static final int check_update = 2131296443;
  
  public static final int check_xuan = 2131296444;
  
  public static final int check_xuan2 = 2131296445;
  
  public static final int checkbox = 2131296446;
  
  public static final int checked_a = 2131296447;
  
  public static final int chronometer = 2131296448;
  
  public static final int circle_head = 2131296449;
  
  public static final int city = 2131296450;
  
  /**
   * clC1 and clC2, 2131296451 and 2131296452, come before clbottom at 2131296453 because capital C
   * ranks below every lowercase letter.
   */
  public static final int clC1 = 2131296451;
  
  public static final int clC2 = 2131296452;
  
  public static final int clbottom = 2131296453;
  
  public static final int clconstrain = 2131296454;
  
  public static final int clearAccount = 2131296455;
  
  public static final int click_next = 2131296456;
  
  public static final int click_photoshop = 2131296457;
  
  public static final int clip_horizontal = 2131296458;
  
  public static final int clip_vertical = 2131296459;
  
  public static final int close = 2131296460;
  
  public static final int cltop = 2131296461;
  
  public static final int code = 2131296462;
  
  public static final int code_total_list = 2131296463;
  
  public static final int collapseActionView = 2131296464;
  
  public static final int commit = 2131296465;
  
  public static final int companyDetail = 2131296466;
  
  public static final int connect_id_card_no = 2131296467;
  
  public static final int connect_term = 2131296468;
  
  public static final int constrain = 2131296469;
  
  public static final int constrain_face = 2131296470;
  
  public static final int contacts = 2131296471;
  
  /**
   * The _endtime field comes before _starttime because e sorts before s. For this name, and for
   * legalCertNo and licenseNo, the values therefore run base, end, start: here 2131296472,
   * 2131296473 and 2131296474.
   */
  public static final int contactsCertNo = 2131296472;
  
  public static final int contactsCertNo_endtime = 2131296473;
  
  public static final int contactsCertNo_starttime = 2131296474;
  
  public static final int container = 2131296475;
  
  public static final int content = 2131296476;
  
  public static final int contentPanel = 2131296477;
  
  public static final int content_agree = 2131296478;
  
  public static final int coordinator = 2131296479;
  
  public static final int count = 2131296480;
  
  public static final int countInfoGroup = 2131296481;
  
  public static final int countbankname = 2131296482;
  
  public static final int countbankno = 2131296483;
  
  public static final int countname = 2131296484;
  
  public static final int countsubbank = 2131296485;
  
  public static final int counttype = 2131296486;
  
  public static final int county = 2131296487;
  
  public static final int createtime = 2131296488;
  
  public static final int current_pass = 2131296489;
  
  public static final int custom = 2131296490;
  
  public static final int customPanel = 2131296491;
  
  public static final int dai_tixian_ = 2131296492;
  
  public static final int daozhang_jine = 2131296493;
  
  public static final int daozhangjine = 2131296494;
  
  public static final int dataBinding = 2131296495;
  
  public static final int date = 2131296496;
  
  public static final int dateBegin = 2131296497;
  
  public static final int dateEnd = 2131296498;
  
  /**
   * datepicker_day, datepicker_month and datepicker_year are consecutive, 2131296499 to
   * 2131296501. By contrast, dayPicker_layout_date, monthPicker_layout_date and
   * yearPicker_layout_date lie far apart at 2131296503, 2131296842 and 2131297350, because each is
   * placed by its own first word.
   */
  public static final int datepicker_day = 2131296499;
  
  public static final int datepicker_month = 2131296500;
  
  public static final int datepicker_year = 2131296501;
  
  public static final int day = 2131296502;
  
  public static final int dayPicker_layout_date = 2131296503;
  
  /**
   * day_code_progress and day_trans_progress, 2131296504 and 2131296505, line up with
   * month_code_progress and month_trans_progress at 2131296843 and 2131296844. The two pairs are
   * 339 apart only because of how many names sort between day and month.
   */
  public static final int day_code_progress = 2131296504;
  
  public static final int day_trans_progress = 2131296505;
  
  public static final int day_view = 2131296506;
  
  public static final int day_view_adapter_class = 2131296507;
  
  public static final int decor_content_parent = 2131296508;
  
  public static final int decorated_disabled = 2131296509;
  
  public static final int default_activity_button = 2131296510;
  
  public static final int defaults = 2131296511;
  
  public static final int delete = 2131296512;
  
  public static final int design_bottom_sheet = 2131296513;
  
  public static final int design_menu_item_action_area = 2131296514;
  
  public static final int design_menu_item_action_area_stub = 2131296515;
  
  public static final int design_menu_item_text = 2131296516;
  
  public static final int design_navigation_view = 2131296517;
  
  public static final int detail = 2131296518;
  
  /**
   * detect_close through detect_top_tips form nine consecutive values, 2131296519 to 2131296527.
   * The liveness_ names from 2131296767 repeat the same nine endings in the same order. So
   * detect_X plus 248 equals liveness_X for each ending; for example, 2131296527 + 248 =
   * 2131296775 for top_tips.
   */
  public static final int detect_close = 2131296519;
  
  public static final int detect_face_round = 2131296520;
  
  public static final int detect_result_image_layout = 2131296521;
  
  public static final int detect_result_image_layout2 = 2131296522;
  
  public static final int detect_root_layout = 2131296523;
  
  public static final int detect_sound = 2131296524;
  
  public static final int detect_success_image = 2131296525;
  
  public static final int detect_surface_layout = 2131296526;
  
  public static final int detect_top_tips = 2131296527;
  
  public static final int dimensions = 2131296528;
  
  public static final int direct = 2131296529;
  
  public static final int disableHome = 2131296530;
  
  public static final int donor = 2131296531;
  
  public static final int donorGroup = 2131296532;
  
  public static final int donorIDf = 2131296533;
  
  public static final int donorIDz = 2131296534;
  
  public static final int door_name = 2131296535;
  
  public static final int door_photoshop = 2131296536;
  
  public static final int dornorInfoGroup = 2131296537;
  
  public static final int drop_type_view = 2131296538;
  
  public static final int edit_enterprise_info = 2131296539;
  
  public static final int edit_info = 2131296540;
  
  public static final int edit_query = 2131296541;
  
  public static final int email = 2131296542;
  
  public static final int emptyLayout = 2131296543;
  
  public static final int empty_view_button = 2131296544;
  
  public static final int empty_view_detail = 2131296545;
  
  public static final int empty_view_title = 2131296546;
  
  public static final int end = 2131296547;
  
  public static final int endTime = 2131296548;
  
  public static final int end_date = 2131296549;
  
  public static final int end_padder = 2131296550;
  
  public static final int enterAlways = 2131296551;
  
  public static final int enterAlwaysCollapsed = 2131296552;
  
  /**
   * The enterprise_ names take 17 consecutive values, 2131296553 to 2131296569. They group by
   * their second word, empower, then idcard, then license, and within each group by the last word.
   */
  public static final int enterprise_empower_account = 2131296553;
  
  public static final int enterprise_empower_address = 2131296554;
  
  public static final int enterprise_empower_endTime = 2131296555;
  
  public static final int enterprise_empower_startTime = 2131296556;
  
  public static final int enterprise_idcard_account = 2131296557;
  
  public static final int enterprise_idcard_address = 2131296558;
  
  public static final int enterprise_idcard_endTime = 2131296559;
  
  public static final int enterprise_idcard_mobile = 2131296560;
  
  public static final int enterprise_idcard_name = 2131296561;
  
  public static final int enterprise_idcard_startTime = 2131296562;
  
  public static final int enterprise_license_businessName = 2131296563;
  
  public static final int enterprise_license_businessScope = 2131296564;
  
  public static final int enterprise_license_businessarea = 2131296565;
  
  public static final int enterprise_license_code = 2131296566;
  
  public static final int enterprise_license_endTime = 2131296567;
  
  public static final int enterprise_license_merchantBusinessAddress = 2131296568;
  
  public static final int enterprise_license_startTime = 2131296569;
  
  public static final int et_input_money = 2131296570;
  
  public static final int et_search = 2131296571;
  
  public static final int etname = 2131296572;
  
  public static final int exitUntilCollapsed = 2131296573;
  
  public static final int expand_activities_button = 2131296574;
  
  public static final int expanded_menu = 2131296575;
  
  /**
   * This name and z_icard_photoshop at 2131297354 differ only in the first letter, yet they sit
   * 778 positions apart, because the first character decides placement before anything else.
   */
  public static final int f_icard_photoshop = 2131296576;
  
  public static final int faile_info = 2131296577;
  
  public static final int father_con = 2131296578;
  
  public static final int father_list = 2131296579;
  
  public static final int feed_back = 2131296580;
  
  public static final int fill = 2131296581;
  
  public static final int fill_horizontal = 2131296582;
  
  public static final int fill_vertical = 2131296583;
  
  public static final int filled = 2131296584;
  
  public static final int finish = 2131296585;
  
  public static final int fixed = 2131296586;
  
  public static final int folder = 2131296587;
  
  public static final int forever = 2131296588;
  
  public static final int frameEmptyLaout = 2131296589;
  
  public static final int frame_layout = 2131296590;
  
  /**
   * Weekday names sort alphabetically. friday (2131296591) is lower than monday (2131296840), and
   * sunday (2131297094) falls between saturday (2131297012) and thursday (2131297141). Subtracting
   * two weekday values therefore gives neither a day count nor a week index.
   */
  public static final int friday = 2131296591;
  
  public static final int fullAddress = 2131296592;
  
  public static final int ghost_view = 2131296593;
  
  public static final int gone = 2131296594;
  
  public static final int gong = 2131296595;
  
  public static final int gridlayout = 2131296596;
  
  public static final int gridview = 2131296597;
  
  public static final int group = 2131296598;
  
  public static final int groupBindStatus = 2131296599;
  
  public static final int group_divider = 2131296600;
  
  public static final int groupcurrent = 2131296601;
  
  public static final int groups = 2131296602;
  
  public static final int hand_photoshop = 2131296603;
  
  public static final int hint_desc_tv = 2131296604;
  
  public static final int hint_tv = 2131296605;
  
  /**
   * home and homeAsUp, 2131296606 and 2131296607, come before the six home_ names at 2131296608 to
   * 2131296613, because capital A ranks below the underscore.
   */
  public static final int home = 2131296606;
  
  public static final int homeAsUp = 2131296607;
  
  public static final int home_channel_auth = 2131296608;
  
  public static final int home_freeze = 2131296609;
  
  public static final int home_order = 2131296610;
  
  public static final int home_qrcodepay = 2131296611;
  
  public static final int home_servicefee = 2131296612;
  
  public static final int home_signmpos = 2131296613;
  
  public static final int horizon1 = 2131296614;
  
  public static final int horizon2 = 2131296615;
  
  public static final int horizontal = 2131296616;
  
  public static final int icon = 2131296617;
  
  public static final int icon_group = 2131296618;
  
  public static final int idCard = 2131296619;
  
  public static final int id_card_no = 2131296620;
  
  public static final int idcardf = 2131296621;
  
  public static final int idcardz = 2131296622;
  
  public static final int idf = 2131296623;
  
  public static final int idz = 2131296624;
  
  public static final int ifRoom = 2131296625;
  
  /**
   * image, image1, image2, image3 and image_back are consecutive from 2131296626 to 2131296630.
   * Digits sort below the underscore, so the numbered names finish before any image_ name.
   */
  public static final int image = 2131296626;
  
  public static final int image1 = 2131296627;
  
  public static final int image2 = 2131296628;
  
  public static final int image3 = 2131296629;
  
  public static final int image_back = 2131296630;
  
  public static final int image_circle = 2131296631;
  
  public static final int image_star = 2131296632;
  
  public static final int inBuschangsuo = 2131296633;
  
  public static final int inDoor = 2131296634;
  
  public static final int inFeifaren = 2131296635;
  
  public static final int inHand = 2131296636;
  
  public static final int inImage = 2131296637;
  
  public static final int info = 2131296638;
  
  public static final int inopenxuke = 2131296639;
  
  public static final int input_layout = 2131296640;
  
  public static final int inshouyintai = 2131296641;
  
  public static final int intoSetting = 2131296642;
  
  public static final int intowxaliApply = 2131296643;
  
  public static final int invisible = 2131296644;
  
  public static final int iphone_no = 2131296645;
  
  public static final int issupport = 2131296646;
  
  public static final int italic = 2131296647;
  
  public static final int item_touch_helper_previous_elevation = 2131296648;
  
  public static final int itemblockBank = 2131296649;
  
  public static final int itemblockBankOpen = 2131296650;
  
  public static final int itemblockLicense = 2131296651;
  
  public static final int iteminfoBlockId = 2131296652;
  
  public static final int itemsettleBlockId = 2131296653;
  
  /**
   * Heads its group at 2131296654. Next come the names with a digit after these two letters, then
   * those with a capital, then those with an underscore, and last the lowercase ones such as
   * ivbank at 2131296697. The groups further down starting with ll, rl and tv follow the same
   * digit, uppercase, underscore, lowercase order.
   */
  public static final int iv = 2131296654;
  
  public static final int iv1 = 2131296655;
  
  public static final int iv2 = 2131296656;
  
  public static final int iv3 = 2131296657;
  
  public static final int ivAbout = 2131296658;
  
  public static final int ivConnectProxy = 2131296659;
  
  public static final int ivLineQualification = 2131296660;
  
  public static final int ivLineSettle = 2131296661;
  
  public static final int ivLineinfo = 2131296662;
  
  public static final int ivLocation = 2131296663;
  
  public static final int ivSetting = 2131296664;
  
  public static final int ivSupplement = 2131296665;
  
  public static final int ivTerminalBind = 2131296666;
  
  public static final int ivUpdateInfo = 2131296667;
  
  public static final int iv_1 = 2131296668;
  
  public static final int iv_2 = 2131296669;
  
  public static final int iv_3 = 2131296670;
  
  public static final int iv_account_info = 2131296671;
  
  public static final int iv_bank = 2131296672;
  
  public static final int iv_base_info = 2131296673;
  
  public static final int iv_code = 2131296674;
  
  public static final int iv_delete_image = 2131296675;
  
  public static final int iv_empty_icon = 2131296676;
  
  public static final int iv_error_icon = 2131296677;
  
  public static final int iv_icon_top = 2131296678;
  
  public static final int iv_image = 2131296679;
  
  public static final int iv_img = 2131296680;
  
  public static final int iv_merchant_info = 2131296681;
  
  public static final int iv_minehead = 2131296682;
  
  public static final int iv_pay_type = 2131296683;
  
  public static final int iv_pos = 2131296684;
  
  public static final int iv_rate = 2131296685;
  
  public static final int iv_show_qrcode = 2131296686;
  
  /**
   * iv_step_1 to iv_step_4 are consecutive at 2131296687 to 2131296690. iv_step_line1 to
   * iv_step_line3 follow directly, because l ranks above the digits. Likewise tv_step_1 to
   * tv_step_4 hold 2131297260 to 2131297263.
   */
  public static final int iv_step_1 = 2131296687;
  
  public static final int iv_step_2 = 2131296688;
  
  public static final int iv_step_3 = 2131296689;
  
  public static final int iv_step_4 = 2131296690;
  
  public static final int iv_step_line1 = 2131296691;
  
  public static final int iv_step_line2 = 2131296692;
  
  public static final int iv_step_line3 = 2131296693;
  
  public static final int iv_today = 2131296694;
  
  public static final int iv_yesterday = 2131296695;
  
  public static final int iv_zhapian = 2131296696;
  
  public static final int ivbank = 2131296697;
  
  public static final int ivc1 = 2131296698;
  
  public static final int ivc2 = 2131296699;
  
  public static final int ivunion = 2131296700;
  
  public static final int ivwxali = 2131296701;
  
  /**
   * The eleven jiaoyi_ names fill 2131296702 to 2131296712. The names that continue with a letter
   * straight after jiaoyi, starting with jiaoyicanyuhao at 2131296713, come after them because c
   * is above the underscore.
   */
  public static final int jiaoyi_cardno = 2131296702;
  
  public static final int jiaoyi_desp = 2131296703;
  
  public static final int jiaoyi_jine = 2131296704;
  
  public static final int jiaoyi_no = 2131296705;
  
  public static final int jiaoyi_pici = 2131296706;
  
  public static final int jiaoyi_pingzheng = 2131296707;
  
  public static final int jiaoyi_shouquan = 2131296708;
  
  public static final int jiaoyi_statu = 2131296709;
  
  public static final int jiaoyi_status_reason = 2131296710;
  
  public static final int jiaoyi_time = 2131296711;
  
  public static final int jiaoyi_type = 2131296712;
  
  public static final int jiaoyicanyuhao = 2131296713;
  
  public static final int jiaoyijine = 2131296714;
  
  public static final int jiaoyikahao = 2131296715;
  
  public static final int jiesuan_type = 2131296716;
  
  public static final int jiesuanjine = 2131296717;
  
  public static final int jiesuanka = 2131296718;
  
  public static final int jioayileiixng = 2131296719;
  
  public static final int jixu_withdrawals = 2131296720;
  
  public static final int keyboard_view = 2131296721;
  
  public static final int keyboard_view_b = 2131296722;
  
  public static final int labeled = 2131296723;
  
  public static final int largeLabel = 2131296724;
  
  public static final int layout_active_type = 2131296725;
  
  public static final int layout_morepic = 2131296726;
  
  public static final int left = 2131296727;
  
  public static final int left_turn_layout = 2131296728;
  
  public static final int legal = 2131296729;
  
  public static final int legalCertNo = 2131296730;
  
  public static final int legalCertNo_endtime = 2131296731;
  
  public static final int legalCertNo_starttime = 2131296732;
  
  /**
   * legalF through legalZ, all with a capital after legal, end at 2131296736. legalgroup follows
   * at 2131296737 because lowercase g ranks above every capital letter.
   */
  public static final int legalF = 2131296733;
  
  public static final int legalMobile = 2131296734;
  
  public static final int legalName = 2131296735;
  
  public static final int legalZ = 2131296736;
  
  public static final int legalgroup = 2131296737;
  
  public static final int legalidno = 2131296738;
  
  public static final int legalname = 2131296739;
  
  public static final int licenseAddr = 2131296740;
  
  public static final int licenseNo = 2131296741;
  
  public static final int licenseNo_endtime = 2131296742;
  
  public static final int licenseNo_starttime = 2131296743;
  
  public static final int life_circle_list_refresh = 2131296744;
  
  /**
   * line is at 2131296745, and line1 to line8 follow at 2131296746 to 2131296753. Then come
   * line_middle and line_orange, and after them lines and lineview, because s and v rank above the
   * underscore.
   */
  public static final int line = 2131296745;
  
  public static final int line1 = 2131296746;
  
  public static final int line2 = 2131296747;
  
  public static final int line3 = 2131296748;
  
  public static final int line4 = 2131296749;
  
  public static final int line5 = 2131296750;
  
  public static final int line6 = 2131296751;
  
  public static final int line7 = 2131296752;
  
  public static final int line8 = 2131296753;
  
  public static final int line_middle = 2131296754;
  
  public static final int line_orange = 2131296755;
  
  public static final int lines = 2131296756;
  
  public static final int lineview = 2131296757;
  
  public static final int link = 2131296758;
  
  public static final int liscene_photoshop = 2131296759;
  
  public static final int list = 2131296760;
  
  public static final int listMode = 2131296761;
  
  public static final int list_item = 2131296762;
  
  public static final int list_items = 2131296763;
  
  public static final int list_refresh = 2131296764;
  
  public static final int listd = 2131296765;
  
  public static final int listview = 2131296766;
  
  public static final int liveness_close = 2131296767;
  
  public static final int liveness_face_round = 2131296768;
  
  public static final int liveness_result_image_layout = 2131296769;
  
  public static final int liveness_result_image_layout2 = 2131296770;
  
  public static final int liveness_root_layout = 2131296771;
  
  public static final int liveness_sound = 2131296772;
  
  public static final int liveness_success_image = 2131296773;
  
  public static final int liveness_surface_layout = 2131296774;
  
  public static final int liveness_top_tips = 2131296775;
  
  public static final int ll = 2131296776;
  
  public static final int ll1 = 2131296777;
  
  public static final int ll2 = 2131296778;
  
  public static final int ll3 = 2131296779;
  
  public static final int ll4 = 2131296780;
  
  public static final int llAddress = 2131296781;
  
  public static final int llBank = 2131296782;
  
  public static final int llBusinessLicense = 2131296783;
  
  public static final int llContinue = 2131296784;
  
  public static final int llIdz = 2131296785;
  
  public static final int llIv = 2131296786;
  
  public static final int llOpenLicense = 2131296787;
  
  public static final int ll_album = 2131296788;
  
  public static final int ll_cardpan = 2131296789;
  
  public static final int ll_channelId = 2131296790;
  
  public static final int ll_con = 2131296791;
  
  public static final int ll_item = 2131296792;
  
  public static final int ll_layout = 2131296793;
  
  public static final int ll_loginset = 2131296794;
  
  public static final int ll_receive = 2131296795;
  
  public static final int ll_receive_record = 2131296796;
  
  public static final int ll_reg = 2131296797;
  
  public static final int ll_remark = 2131296798;
  
  public static final int ll_scan = 2131296799;
  
  public static final int ll_serial = 2131296800;
  
  public static final int ll_set_save = 2131296801;
  
  public static final int ll_tabs = 2131296802;
  
  public static final int ll_tips = 2131296803;
  
  public static final int llbottom = 2131296804;
  
  public static final int lljiaoyileixing = 2131296805;
  
  public static final int lltradeLicense = 2131296806;
  
  public static final int loading_text = 2131296807;
  
  /**
   * The 9 in this name is compared by its character code, not its numeric size. Any digit is below
   * t, so this name comes just before lock_tologin, 2131296808 versus 2131296809.
   */
  public static final int lock_9_view = 2131296808;
  
  public static final int lock_tologin = 2131296809;
  
  /**
   * login, loginLoss, login_ and login_loss run 2131296810 to 2131296813. The bare prefix comes
   * first, then the capital L, then the underscore names, shorter first.
   */
  public static final int login = 2131296810;
  
  public static final int loginLoss = 2131296811;
  
  public static final int login_ = 2131296812;
  
  public static final int login_loss = 2131296813;
  
  public static final int logout = 2131296814;
  
  public static final int longterm = 2131296815;
  
  public static final int look_up_layout = 2131296816;
  
  public static final int lv_listview = 2131296817;
  
  public static final int main_container = 2131296818;
  
  public static final int masked = 2131296819;
  
  public static final int match_parent = 2131296820;
  
  public static final int mccOne = 2131296821;
  
  public static final int mccTwo = 2131296822;
  
  public static final int media_actions = 2131296823;
  
  public static final int merchAddr = 2131296824;
  
  public static final int merchPname = 2131296825;
  
  public static final int merchantAddress = 2131296826;
  
  public static final int merchantBusinessAddress = 2131296827;
  
  public static final int merchant_no = 2131296828;
  
  public static final int message = 2131296829;
  
  public static final int middle = 2131296830;
  
  public static final int middleLine = 2131296831;
  
  public static final int mine__cards = 2131296832;
  
  public static final int mine_loca = 2131296833;
  
  public static final int mini = 2131296834;
  
  /**
   * mobile, mobileGroup, mobile_tip and mobilecharge are consecutive from 2131296835 to
   * 2131296838, in the order: no suffix, capital, underscore, lowercase.
   */
  public static final int mobile = 2131296835;
  
  public static final int mobileGroup = 2131296836;
  
  public static final int mobile_tip = 2131296837;
  
  public static final int mobilecharge = 2131296838;
  
  public static final int mon_ = 2131296839;
  
  public static final int monday = 2131296840;
  
  public static final int month = 2131296841;
  
  public static final int monthPicker_layout_date = 2131296842;
  
  public static final int month_code_progress = 2131296843;
  
  public static final int month_trans_progress = 2131296844;
  
  public static final int msg_content = 2131296845;
  
  public static final int msg_title = 2131296846;
  
  public static final int mtrl_child_content_container = 2131296847;
  
  public static final int mtrl_internal_children_alpha_tag = 2131296848;
  
  public static final int multiply = 2131296849;
  
  public static final int mzbanner_vp = 2131296850;
  
  public static final int name = 2131296851;
  
  public static final int name_open = 2131296852;
  
  public static final int navigation_header_container = 2131296853;
  
  public static final int never = 2131296854;
  
  public static final int new_pass = 2131296855;
  
  public static final int next = 2131296856;
  
  public static final int next_step = 2131296857;
  
  public static final int no_cancel = 2131296858;
  
  public static final int no_data = 2131296859;
  
  public static final int no_list_tv = 2131296860;
  
  public static final int nod_layout = 2131296861;
  
  public static final int none = 2131296862;
  
  public static final int normal = 2131296863;
  
  public static final int notification_background = 2131296864;
  
  public static final int notification_main_column = 2131296865;
  
  public static final int notification_main_column_container = 2131296866;
  
  /**
   * ok, ok1 and the five ok_ names run without a break from 2131296867 to 2131296873. ok1 falls
   * between ok and ok_add because the digit 1 ranks below the underscore.
   */
  public static final int ok = 2131296867;
  
  public static final int ok1 = 2131296868;
  
  public static final int ok_add = 2131296869;
  
  public static final int ok_new_pass = 2131296870;
  
  public static final int ok_submit = 2131296871;
  
  public static final int ok_tixian = 2131296872;
  
  public static final int ok_udapter = 2131296873;
  
  public static final int onAttachStateChangeListener = 2131296874;
  
  public static final int onDateChanged = 2131296875;
  
  public static final int open = 2131296876;
  
  public static final int openLicense = 2131296877;
  
  public static final int open_mouth_layout = 2131296878;
  
  public static final int openlicenseGroup = 2131296879;
  
  /**
   * The thirteen order_ names are consecutive from 2131296880 to order_type_icon at 2131296892.
   * order_type_icon comes after order_type only because the shorter name sorts first.
   */
  public static final int order_amount = 2131296880;
  
  public static final int order_card_no = 2131296881;
  
  public static final int order_date = 2131296882;
  
  public static final int order_description = 2131296883;
  
  public static final int order_m_name = 2131296884;
  
  public static final int order_m_no = 2131296885;
  
  public static final int order_many = 2131296886;
  
  public static final int order_no = 2131296887;
  
  public static final int order_settle_status = 2131296888;
  
  public static final int order_transreason = 2131296889;
  
  public static final int order_transstatus = 2131296890;
  
  public static final int order_type = 2131296891;
  
  public static final int order_type_icon = 2131296892;
  
  public static final int other_months = 2131296893;
  
  public static final int out_of_range = 2131296894;
  
  public static final int outline = 2131296895;
  
  public static final int ovr_info_ = 2131296896;
  
  public static final int packed = 2131296897;
  
  public static final int parallax = 2131296898;
  
  public static final int parent = 2131296899;
  
  public static final int parentPanel = 2131296900;
  
  public static final int parent_matrix = 2131296901;
  
  public static final int password_content = 2131296902;
  
  public static final int password_inputBox = 2131296903;
  
  /**
   * payamount, paystatus and paytime are consecutive at 2131296904 to 2131296906, ordered by the
   * letter after pay.
   */
  public static final int payamount = 2131296904;
  
  public static final int paystatus = 2131296905;
  
  public static final int paytime = 2131296906;
  
  public static final int pdfView = 2131296907;
  
  public static final int people_fc = 2131296908;
  
  public static final int percent = 2131296909;
  
  public static final int person = 2131296910;
  
  public static final int phone_no = 2131296911;
  
  public static final int phone_nu = 2131296912;
  
  public static final int phone_nu_new = 2131296913;
  
  public static final int photo = 2131296914;
  
  public static final int pin = 2131296915;
  
  public static final int profession = 2131296916;
  
  public static final int progress = 2131296917;
  
  public static final int progress_circular = 2131296918;
  
  public static final int progress_horizontal = 2131296919;
  
  public static final int province = 2131296920;
  
  public static final int pwd = 2131296921;
  
  public static final int pwd_tip = 2131296922;
  
  public static final int qianbaoyue = 2131296923;
  
  public static final int qingsuan_jine = 2131296924;
  
  public static final int radio = 2131296925;
  
  public static final int rank_icon = 2131296926;
  
  public static final int rb_digit = 2131296927;
  
  public static final int rb_letter = 2131296928;
  
  public static final int rb_symbol = 2131296929;
  
  public static final int real_name = 2131296930;
  
  public static final int reason = 2131296931;
  
  /**
   * recycleView and its nine recycleView_ variants fill 2131296932 to 2131296941. recyclerView
   * follows at 2131296942, because after recycle the capital V (0x56) ranks below r (0x72).
   * recycler_view comes next at 2131296943, since V is below the underscore.
   */
  public static final int recycleView = 2131296932;
  
  public static final int recycleView_admitTrans = 2131296933;
  
  public static final int recycleView_bankCard = 2131296934;
  
  public static final int recycleView_casher = 2131296935;
  
  public static final int recycleView_door = 2131296936;
  
  public static final int recycleView_finishTrans = 2131296937;
  
  public static final int recycleView_idCard = 2131296938;
  
  public static final int recycleView_inner = 2131296939;
  
  public static final int recycleView_owner = 2131296940;
  
  public static final int recycleView_scene = 2131296941;
  
  public static final int recyclerView = 2131296942;
  
  public static final int recycler_view = 2131296943;
  
  public static final int refresh = 2131296944;
  
  public static final int registe = 2131296945;
  
  public static final int registeAddr = 2131296946;
  
  public static final int register = 2131296947;
  
  public static final int relative_add_image_view = 2131296948;
  
  public static final int relative_suc_head = 2131296949;
  
  public static final int research = 2131296950;
  
  public static final int resign = 2131296951;
  
  public static final int rgChangeKeyboard = 2131296952;
  
  public static final int rgCountInfo = 2131296953;
  
  public static final int rgCountType = 2131296954;
  
  public static final int right = 2131296955;
  
  public static final int right_icon = 2131296956;
  
  public static final int right_side = 2131296957;
  
  public static final int right_turn_layout = 2131296958;
  
  public static final int rkqianbaoleixing = 2131296959;
  
  /**
   * The group starting with rl spans 50 values, 2131296960 to 2131297009. Capitalised names come
   * first, up to rlWxBind, then rl_1 and the rl_ names, then the lowercase rlcon and rlproblem.
   */
  public static final int rl = 2131296960;
  
  public static final int rlAbout = 2131296961;
  
  public static final int rlArea = 2131296962;
  
  public static final int rlBank = 2131296963;
  
  public static final int rlBleStatus = 2131296964;
  
  public static final int rlCardIdentify = 2131296965;
  
  public static final int rlChangeMobile = 2131296966;
  
  public static final int rlChangePassword = 2131296967;
  
  public static final int rlConnectProxy = 2131296968;
  
  public static final int rlDateBegin = 2131296969;
  
  public static final int rlDateEnd = 2131296970;
  
  public static final int rlFinger = 2131296971;
  
  public static final int rlLeft = 2131296972;
  
  public static final int rlOpencancel = 2131296973;
  
  public static final int rlPwd = 2131296974;
  
  public static final int rlReason = 2131296975;
  
  public static final int rlRight = 2131296976;
  
  public static final int rlSetting = 2131296977;
  
  public static final int rlSupplement = 2131296978;
  
  public static final int rlTerminalBind = 2131296979;
  
  public static final int rlUnion = 2131296980;
  
  public static final int rlUpdateInfo = 2131296981;
  
  public static final int rlWxAli = 2131296982;
  
  public static final int rlWxBind = 2131296983;
  
  /**
   * Leads the rl_ names at 2131296984, because a digit sorts below every letter that follows rl_
   * elsewhere.
   */
  public static final int rl_1 = 2131296984;
  
  public static final int rl_account_info = 2131296985;
  
  public static final int rl_admittrans = 2131296986;
  
  public static final int rl_amout = 2131296987;
  
  public static final int rl_area_ = 2131296988;
  
  public static final int rl_authentiction = 2131296989;
  
  public static final int rl_bank = 2131296990;
  
  public static final int rl_bankCard = 2131296991;
  
  public static final int rl_bankmobile = 2131296992;
  
  public static final int rl_base_info = 2131296993;
  
  public static final int rl_casher = 2131296994;
  
  public static final int rl_door = 2131296995;
  
  public static final int rl_finishTrans = 2131296996;
  
  public static final int rl_hand_photoshop = 2131296997;
  
  public static final int rl_idcard = 2131296998;
  
  public static final int rl_inner = 2131296999;
  
  public static final int rl_keyboard = 2131297000;
  
  public static final int rl_liscene_photoshop = 2131297001;
  
  public static final int rl_login_type = 2131297002;
  
  public static final int rl_merchant_info = 2131297003;
  
  public static final int rl_owner_data = 2131297004;
  
  public static final int rl_scene = 2131297005;
  
  public static final int rl_show_qrcode = 2131297006;
  
  public static final int rl_top = 2131297007;
  
  public static final int rlcon = 2131297008;
  
  public static final int rlproblem = 2131297009;
  
  public static final int root_view = 2131297010;
  
  public static final int s_view = 2131297011;
  
  public static final int saturday = 2131297012;
  
  public static final int save_image_matrix = 2131297013;
  
  public static final int save_non_transition_alpha = 2131297014;
  
  public static final int save_scale_type = 2131297015;
  
  public static final int scan_line = 2131297016;
  
  public static final int screen = 2131297017;
  
  public static final int scroll = 2131297018;
  
  public static final int scrollIndicatorDown = 2131297019;
  
  public static final int scrollIndicatorUp = 2131297020;
  
  public static final int scrollView = 2131297021;
  
  public static final int scrollable = 2131297022;
  
  /**
   * The ten search_ names are consecutive, from search_badge at 2131297023 to search_voice_btn at
   * 2131297032.
   */
  public static final int search_badge = 2131297023;
  
  public static final int search_bar = 2131297024;
  
  public static final int search_button = 2131297025;
  
  public static final int search_close_btn = 2131297026;
  
  public static final int search_edit_frame = 2131297027;
  
  public static final int search_go_btn = 2131297028;
  
  public static final int search_mag_icon = 2131297029;
  
  public static final int search_plate = 2131297030;
  
  public static final int search_src_text = 2131297031;
  
  public static final int search_voice_btn = 2131297032;
  
  public static final int second_list = 2131297033;
  
  /**
   * select, its four select_ names, selected and selecttime fill 2131297034 to 2131297040.
   * settle_select_title and settle_select_year end up at 2131297046 and 2131297047, away from
   * select_title and select_year at 2131297037 and 2131297038, because they sort under settle.
   */
  public static final int select = 2131297034;
  
  public static final int select_current = 2131297035;
  
  public static final int select_dialog_listview = 2131297036;
  
  public static final int select_title = 2131297037;
  
  public static final int select_year = 2131297038;
  
  public static final int selected = 2131297039;
  
  public static final int selecttime = 2131297040;
  
  public static final int self = 2131297041;
  
  /**
   * The eight settle_ names are consecutive from 2131297042 to settle_year at 2131297049.
   */
  public static final int settle_back_add = 2131297042;
  
  public static final int settle_day = 2131297043;
  
  public static final int settle_month = 2131297044;
  
  public static final int settle_ok_add = 2131297045;
  
  public static final int settle_select_title = 2131297046;
  
  public static final int settle_select_year = 2131297047;
  
  public static final int settle_statu = 2131297048;
  
  public static final int settle_year = 2131297049;
  
  public static final int shake_head_layout = 2131297050;
  
  public static final int shenfenzhengxinxi = 2131297051;
  
  public static final int shishou_jine = 2131297052;
  
  public static final int shortcut = 2131297053;
  
  public static final int shouxufei = 2131297054;
  
  public static final int showCustom = 2131297055;
  
  public static final int showHome = 2131297056;
  
  public static final int showTitle = 2131297057;
  
  public static final int showline = 2131297058;
  
  public static final int si = 2131297059;
  
  public static final int sign_detail = 2131297060;
  
  public static final int skip = 2131297061;
  
  public static final int smallLabel = 2131297062;
  
  public static final int smartRefresh = 2131297063;
  
  public static final int smsCode = 2131297064;
  
  public static final int sms_nu = 2131297065;
  
  public static final int smscode_tologin = 2131297066;
  
  public static final int sn = 2131297067;
  
  public static final int snackbar_action = 2131297068;
  
  public static final int snackbar_text = 2131297069;
  
  public static final int snap = 2131297070;
  
  public static final int snapMargins = 2131297071;
  
  public static final int snno = 2131297072;
  
  public static final int son_list = 2131297073;
  
  public static final int spacer = 2131297074;
  
  public static final int split_action_bar = 2131297075;
  
  public static final int spread = 2131297076;
  
  public static final int spread_inside = 2131297077;
  
  public static final int src_atop = 2131297078;
  
  public static final int src_in = 2131297079;
  
  public static final int src_over = 2131297080;
  
  public static final int standard = 2131297081;
  
  public static final int start = 2131297082;
  
  public static final int startTime = 2131297083;
  
  /**
   * start_date comes before start_day because, after the shared start_da, t ranks below y.
   */
  public static final int start_date = 2131297084;
  
  public static final int start_day = 2131297085;
  
  public static final int status_ = 2131297086;
  
  public static final int status_bar = 2131297087;
  
  public static final int status_bar_latest_event_content = 2131297088;
  
  public static final int stepview = 2131297089;
  
  public static final int stretch = 2131297090;
  
  public static final int submenuarrow = 2131297091;
  
  public static final int submit_area = 2131297092;
  
  public static final int submit_pass = 2131297093;
  
  public static final int sunday = 2131297094;
  
  public static final int supplementStatus = 2131297095;
  
  public static final int surface = 2131297096;
  
  /**
   * swipeRefreshLayout at 2131297097 comes just before swipe_container at 2131297098, because
   * capital R is below the underscore.
   */
  public static final int swipeRefreshLayout = 2131297097;
  
  public static final int swipe_container = 2131297098;
  
  public static final int tabMode = 2131297099;
  
  public static final int tab_indicator_hint = 2131297100;
  
  public static final int tab_indicator_icon = 2131297101;
  
  public static final int tag_transition_group = 2131297102;
  
  public static final int tag_unhandled_key_event_manager = 2131297103;
  
  public static final int tag_unhandled_key_listeners = 2131297104;
  
  public static final int target_amount = 2131297105;
  
  public static final int target_deadline = 2131297106;
  
  public static final int target_status = 2131297107;
  
  public static final int target_time = 2131297108;
  
  public static final int tel = 2131297109;
  
  public static final int termId = 2131297110;
  
  public static final int termcharge = 2131297111;
  
  public static final int text = 2131297112;
  
  public static final int text2 = 2131297113;
  
  public static final int textSpacerNoButtons = 2131297114;
  
  public static final int textSpacerNoTitle = 2131297115;
  
  public static final int textStart = 2131297116;
  
  /**
   * textView1 (2131297117) is followed by textView10 through textView13 before textView2
   * (2131297122), because names compare one character at a time and 1 followed by 0 still sorts
   * below 2. Adding n - 1 to textView1 gives the right field only for n = 1.
   */
  public static final int textView1 = 2131297117;
  
  public static final int textView10 = 2131297118;
  
  public static final int textView11 = 2131297119;
  
  public static final int textView12 = 2131297120;
  
  public static final int textView13 = 2131297121;
  
  public static final int textView2 = 2131297122;
  
  public static final int textView3 = 2131297123;
  
  public static final int textView4 = 2131297124;
  
  public static final int textView5 = 2131297125;
  
  public static final int textView6 = 2131297126;
  
  public static final int textView7 = 2131297127;
  
  public static final int textView8 = 2131297128;
  
  public static final int textView9 = 2131297129;
  
  public static final int textWatcher = 2131297130;
  
  public static final int text_bottom = 2131297131;
  
  public static final int text_content = 2131297132;
  
  public static final int text_input_password_toggle = 2131297133;
  
  public static final int text_password = 2131297134;
  
  public static final int textd = 2131297135;
  
  public static final int textinput_counter = 2131297136;
  
  public static final int textinput_error = 2131297137;
  
  public static final int textinput_helper_text = 2131297138;
  
  public static final int third_list = 2131297139;
  
  public static final int three_sub = 2131297140;
  
  public static final int thursday = 2131297141;
  
  public static final int ti_sheng = 2131297142;
  
  public static final int time = 2131297143;
  
  public static final int time_ = 2131297144;
  
  public static final int tishi = 2131297145;
  
  public static final int title = 2131297146;
  
  public static final int titleDividerNoCustom = 2131297147;
  
  public static final int title_template = 2131297148;
  
  public static final int toast_desc_tv = 2131297149;
  
  public static final int toast_layout = 2131297150;
  
  public static final int toast_txt = 2131297151;
  
  public static final int today = 2131297152;
  
  public static final int top = 2131297153;
  
  public static final int topPanel = 2131297154;
  
  public static final int top_view = 2131297155;
  
  public static final int topv = 2131297156;
  
  public static final int total = 2131297157;
  
  public static final int total_list = 2131297158;
  
  public static final int touch_outside = 2131297159;
  
  public static final int tradeLicense = 2131297160;
  
  public static final int trans_amount = 2131297161;
  
  public static final int trans_control_no = 2131297162;
  
  /**
   * The five transition_ names are consecutive from 2131297163 to 2131297167.
   */
  public static final int transition_current_scene = 2131297163;
  
  public static final int transition_layout_save = 2131297164;
  
  public static final int transition_position = 2131297165;
  
  public static final int transition_scene_layoutid_cache = 2131297166;
  
  public static final int transition_transform = 2131297167;
  
  public static final int tuesday = 2131297168;
  
  public static final int tv = 2131297169;
  
  /**
   * tv1, tv12 and tv2 take 2131297170 to 2131297172. This is the same character-by-character order
   * that puts textView10 before textView2.
   */
  public static final int tv1 = 2131297170;
  
  public static final int tv12 = 2131297171;
  
  public static final int tv2 = 2131297172;
  
  public static final int tv3 = 2131297173;
  
  public static final int tv4 = 2131297174;
  
  public static final int tvAccountName = 2131297175;
  
  public static final int tvAddress = 2131297176;
  
  public static final int tvCardpan = 2131297177;
  
  public static final int tvChannel = 2131297178;
  
  public static final int tvChannerId = 2131297179;
  
  public static final int tvCompany = 2131297180;
  
  public static final int tvCountInfo = 2131297181;
  
  public static final int tvCountInfow = 2131297182;
  
  public static final int tvCountType = 2131297183;
  
  public static final int tvCountTypeName = 2131297184;
  
  public static final int tvImageInfo = 2131297185;
  
  public static final int tvInImage = 2131297186;
  
  public static final int tvInfo = 2131297187;
  
  public static final int tvInhand = 2131297188;
  
  public static final int tvMobile = 2131297189;
  
  public static final int tvQualification = 2131297190;
  
  public static final int tvReason = 2131297191;
  
  public static final int tvSerial = 2131297192;
  
  public static final int tvSettle = 2131297193;
  
  public static final int tvStatus = 2131297194;
  
  public static final int tvSysNo = 2131297195;
  
  public static final int tvTransCardNo = 2131297196;
  
  public static final int tvValue = 2131297197;
  
  public static final int tvVersion = 2131297198;
  
  public static final int tvWith = 2131297199;
  
  public static final int tvYinsi = 2131297200;
  
  public static final int tv_accauth = 2131297201;
  
  public static final int tv_accountType = 2131297202;
  
  public static final int tv_accountname = 2131297203;
  
  public static final int tv_address = 2131297204;
  
  public static final int tv_amount_tixian = 2131297205;
  
  public static final int tv_area_name = 2131297206;
  
  public static final int tv_bank_name = 2131297207;
  
  public static final int tv_bankname = 2131297208;
  
  public static final int tv_bankno = 2131297209;
  
  public static final int tv_bindtips = 2131297210;
  
  public static final int tv_code = 2131297211;
  
  public static final int tv_d0_tixian_usable = 2131297212;
  
  public static final int tv_dai = 2131297213;
  
  public static final int tv_date_begin = 2131297214;
  
  public static final int tv_date_end = 2131297215;
  
  /**
   * The six tv_day_ names, 2131297216 to 2131297221, line up with the six tv_month_ names at
   * 2131297234 to 2131297239. Each pair is 18 apart, for example tv_day_use_trans at 2131297221
   * plus 18 gives tv_month_use_trans at 2131297239.
   */
  public static final int tv_day_code = 2131297216;
  
  public static final int tv_day_has_code = 2131297217;
  
  public static final int tv_day_has_trans = 2131297218;
  
  public static final int tv_day_trans = 2131297219;
  
  public static final int tv_day_use_code = 2131297220;
  
  public static final int tv_day_use_trans = 2131297221;
  
  public static final int tv_deadtime = 2131297222;
  
  public static final int tv_empty_text = 2131297223;
  
  public static final int tv_error_retry = 2131297224;
  
  public static final int tv_error_text = 2131297225;
  
  public static final int tv_facetips = 2131297226;
  
  public static final int tv_header_tishi = 2131297227;
  
  public static final int tv_header_tishiali = 2131297228;
  
  public static final int tv_header_tishiwx = 2131297229;
  
  public static final int tv_hint = 2131297230;
  
  public static final int tv_limit = 2131297231;
  
  public static final int tv_location = 2131297232;
  
  public static final int tv_money = 2131297233;
  
  public static final int tv_month_code = 2131297234;
  
  public static final int tv_month_has_code = 2131297235;
  
  public static final int tv_month_has_trans = 2131297236;
  
  public static final int tv_month_trans = 2131297237;
  
  public static final int tv_month_use_code = 2131297238;
  
  public static final int tv_month_use_trans = 2131297239;
  
  public static final int tv_msg_content = 2131297240;
  
  public static final int tv_msg_content2 = 2131297241;
  
  public static final int tv_msg_title = 2131297242;
  
  public static final int tv_msg_title2 = 2131297243;
  
  public static final int tv_name = 2131297244;
  
  public static final int tv_owner_data = 2131297245;
  
  public static final int tv_pay_name = 2131297246;
  
  public static final int tv_pos = 2131297247;
  
  public static final int tv_put_manoy = 2131297248;
  
  public static final int tv_reason = 2131297249;
  
  public static final int tv_row1 = 2131297250;
  
  public static final int tv_row2 = 2131297251;
  
  public static final int tv_save_qrcode = 2131297252;
  
  public static final int tv_second = 2131297253;
  
  public static final int tv_select_current = 2131297254;
  
  public static final int tv_settle_status = 2131297255;
  
  public static final int tv_show_qrcode = 2131297256;
  
  public static final int tv_smalltext = 2131297257;
  
  public static final int tv_smalltextwx = 2131297258;
  
  public static final int tv_status = 2131297259;
  
  public static final int tv_step_1 = 2131297260;
  
  public static final int tv_step_2 = 2131297261;
  
  public static final int tv_step_3 = 2131297262;
  
  public static final int tv_step_4 = 2131297263;
  
  public static final int tv_support_union = 2131297264;
  
  public static final int tv_sur_limit = 2131297265;
  
  public static final int tv_sys_no = 2131297266;
  
  /**
   * tv_t1 at 2131297267 comes before tv_t_card at 2131297268, because the digit ranks below the
   * underscore.
   */
  public static final int tv_t1 = 2131297267;
  
  public static final int tv_t_card = 2131297268;
  
  public static final int tv_t_code = 2131297269;
  
  public static final int tv_t_title = 2131297270;
  
  public static final int tv_t_union = 2131297271;
  
  public static final int tv_text = 2131297272;
  
  public static final int tv_time = 2131297273;
  
  public static final int tv_tishi = 2131297274;
  
  public static final int tv_trans_status = 2131297275;
  
  public static final int tv_transcard_no = 2131297276;
  
  public static final int tv_transtype = 2131297277;
  
  public static final int tv_unionstatus = 2131297278;
  
  public static final int tv_user_type = 2131297279;
  
  public static final int tv_version = 2131297280;
  
  public static final int tv_wechat_real = 2131297281;
  
  public static final int tv_which_hangye = 2131297282;
  
  public static final int tv_withdrawALL = 2131297283;
  
  public static final int tv_withdrawtime = 2131297284;
  
  public static final int tv_wxalistatus = 2131297285;
  
  public static final int tv_xian_limit = 2131297286;
  
  public static final int tvaccN = 2131297287;
  
  public static final int tvaddDate = 2131297288;
  
  public static final int tvauditInfoType = 2131297289;
  
  public static final int tvauditStatus = 2131297290;
  
  public static final int tvauthName = 2131297291;
  
  public static final int tvbankTip = 2131297292;
  
  public static final int tvbusiInfo = 2131297293;
  
  public static final int tvbusnissInfo = 2131297294;
  
  public static final int tvcountdeInfo = 2131297295;
  
  public static final int tvfrozenMode = 2131297296;
  
  public static final int tvfrozenReason = 2131297297;
  
  /**
   * tvidf and tvidz, 2131297298 and 2131297299, differ only in their last letter, and f sorts
   * before z.
   */
  public static final int tvidf = 2131297298;
  
  public static final int tvidz = 2131297299;
  
  public static final int tvissueRemark = 2131297300;
  
  public static final int tvjiaoyikahao = 2131297301;
  
  public static final int tvjiaoyileixing = 2131297302;
  
  public static final int tvremark = 2131297303;
  
  public static final int tvsnN = 2131297304;
  
  public static final int tvsnNo = 2131297305;
  
  public static final int tvtime = 2131297306;
  
  public static final int tvtips = 2131297307;
  
  public static final int tvtitle = 2131297308;
  
  public static final int tvyinhangmingchen = 2131297309;
  
  public static final int type_ = 2131297310;
  
  public static final int udapter_cancel = 2131297311;
  
  public static final int uniform = 2131297312;
  
  public static final int unlabeled = 2131297313;
  
  public static final int up = 2131297314;
  
  public static final int update_content1 = 2131297315;
  
  public static final int update_progress = 2131297316;
  
  public static final int updatepriseStatus = 2131297317;
  
  public static final int useLogo = 2131297318;
  
  /**
   * userAccount and the other names with a capital after user come before user_msgcode at
   * 2131297322. user_password2 follows user_password directly, 2131297324 and 2131297325, because
   * the shorter name sorts first.
   */
  public static final int userAccount = 2131297319;
  
  public static final int userCode = 2131297320;
  
  public static final int userPwd = 2131297321;
  
  public static final int user_msgcode = 2131297322;
  
  public static final int user_name = 2131297323;
  
  public static final int user_password = 2131297324;
  
  public static final int user_password2 = 2131297325;
  
  public static final int valid_statu = 2131297326;
  
  public static final int verifyStatus = 2131297327;
  
  public static final int version_check = 2131297328;
  
  public static final int vertical = 2131297329;
  
  public static final int view = 2131297330;
  
  public static final int view2 = 2131297331;
  
  public static final int view_bg = 2131297332;
  
  public static final int view_live_bg = 2131297333;
  
  public static final int view_offset_helper = 2131297334;
  
  public static final int visible = 2131297335;
  
  public static final int vtype_dismiss = 2131297336;
  
  public static final int wallet_tv = 2131297337;
  
  public static final int web_view = 2131297338;
  
  public static final int wechat_tologin = 2131297339;
  
  public static final int wednesday = 2131297340;
  
  public static final int week = 2131297341;
  
  public static final int withText = 2131297342;
  
  public static final int withdraw = 2131297343;
  
  public static final int withdraw_progress = 2131297344;
  
  public static final int work_name = 2131297345;
  
  /**
   * wrap and wrap_content are neighbours, 2131297346 and 2131297347, because a name that is a
   * prefix of another sorts first.
   */
  public static final int wrap = 2131297346;
  
  public static final int wrap_content = 2131297347;
  
  public static final int xian_tv = 2131297348;
  
  public static final int year = 2131297349;
  
  public static final int yearPicker_layout_date = 2131297350;
  
  public static final int yesterday = 2131297351;
  
  public static final int yinhangkaxinxi = 2131297352;
  
  public static final int yinhangmingchen = 2131297353;
  
  /**
   * Comes before zhengjian_no because the underscore (0x5F) ranks below h (0x68). At 2131297354 it
   * is the second-largest value in the list.
   */
  public static final int z_icard_photoshop = 2131297354;
  
  /**
   * Last field and largest value, 2131297355, at position 1099. That is still 16186292 below the
   * int maximum of 2147483647, so the values here stay well inside the int range.
   */
  public static final int zhengjian_no = 2131297355;
}
