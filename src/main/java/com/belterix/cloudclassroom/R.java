package com.belterix.cloudclassroom;

public final class R {

    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int fs0=0x7f050001;
        public static final int fs1=0x7f050002;
        public static final int fs2=0x7f050003;
        public static final int fs3=0x7f050004;
        public static final int fs4=0x7f050005;
        public static final int touch_down=0x7f050006;
    }
    public static final class string {

        public static final int Type_blanks=0x7f070000;
        public static final int Type_judge=0x7f070001;
        public static final int Type_matches=0x7f070002;
        public static final int Type_mutilChoose=0x7f070003;
        public static final int Type_question=0x7f070004;
        public static final int Type_singleChoose=0x7f070005;
        public static final int aannex=0x7f070006;
        public static final int about_feedback=0x7f070007;
        public static final int about_update_version=0x7f070008;
        public static final int add=0x7f070009;
        public static final int addPictures=0x7f07000a;
        public static final int album_text=0x7f07000b;
        public static final int alpha=0x7f07000c;
        public static final int analysis=0x7f070147;
        public static final int annex=0x7f07000d;
        public static final int answer=0x7f07000e;
        public static final int app_clover=0x7f07000f;
        public static final int app_launcher_info=0x7f070010;
        public static final int app_name=0x7f070011;
        public static final int app_title=0x7f070012;
        public static final int attention=0x7f070013;
        public static final int audio=0x7f070014;
        public static final int audioPlaying=0x7f070015;
        public static final int audio_comment=0x7f070016;
        public static final int audiosAnnex=0x7f070017;
        public static final int auto_login=0x7f070018;
        public static final int back=0x7f070019;
        public static final int back_color=0x7f07001a;
        public static final int begin_class=0x7f07001b;
        public static final int beik=0x7f07001c;
        public static final int bingding=0x7f07001d;
        public static final int bingding_continue=0x7f07001e;
        public static final int blackboard=0x7f07001f;
        public static final int blackboard_recorder=0x7f070020;
        public static final int blankboard_type_hint=0x7f070021;
        public static final int bookmark=0x7f070022;
        public static final int cache_size_title=0x7f070023;
        public static final int call_over=0x7f070024;
        public static final int camera_busy=0x7f070025;
        public static final int cancel=0x7f070026;
        public static final int cancel_comfirm=0x7f070027;
        public static final int cancel_create_group_tips=0x7f070028;
        public static final int cannot_add=0x7f070029;
        public static final int cannot_delete=0x7f07002a;
        public static final int cannot_open_file=0x7f07002b;
        public static final int cast_closed_by_user=0x7f07002c;
        public static final int cast_failed=0x7f07002d;
        public static final int cast_no_device=0x7f07002e;
        public static final int cast_screen_lable=0x7f07002f;
        public static final int cast_video_failed=0x7f070030;
        public static final int cast_yoya_failed=0x7f070031;
        public static final int casting_play_video_exception=0x7f070032;
        public static final int casting_record_exception=0x7f070033;
        public static final int change_avatar=0x7f070034;
        public static final int chooseClass=0x7f070035;
        public static final int choose_teacher=0x7f070036;
        public static final int class_member=0x7f070037;
        public static final int clear_cache=0x7f070038;
        public static final int clickStop=0x7f070039;
        public static final int close=0x7f07003a;
        public static final int close_tips=0x7f07003b;
        public static final int color_text=0x7f07003c;
        public static final int connect_teacher=0x7f07003d;
        public static final int contect=0x7f07003e;
        public static final int contect_server_success=0x7f07003f;
        public static final int contect_success=0x7f070040;
        public static final int contecting=0x7f070041;
        public static final int content=0x7f070042;
        public static final int content_with_score=0x7f070148;
        public static final int copy=0x7f070043;
        public static final int copyright=0x7f070149;
        public static final int course=0x7f070044;
        public static final int course_doc=0x7f070045;
        public static final int course_media=0x7f070046;
        public static final int course_other=0x7f070047;
        public static final int course_shared=0x7f070048;
        public static final int createHomework=0x7f070049;
        public static final int create_group_load_err=0x7f07004a;
        public static final int create_group_msg=0x7f07004b;
        public static final int custom_bg_text=0x7f07004c;
        public static final int data_error=0x7f07004d;
        public static final int default_check_t=0x7f07004e;
        public static final int delete=0x7f07004f;
        public static final int delete_cache_tips=0x7f070050;
        public static final int delete_homework=0x7f070051;
        public static final int delete_knowledge_point_msg=0x7f07014a;
        public static final int delete_success=0x7f070052;
        public static final int delete_weike_tips=0x7f070053;
        public static final int device_conflict=0x7f070054;
        public static final int disconnect=0x7f070055;
        public static final int done=0x7f070056;
        public static final int download=0x7f070057;
        public static final int downloadSuccess=0x7f070058;
        public static final int download_file_save_exception=0x7f070059;
        public static final int download_interrupt=0x7f07005a;
        public static final int downloading_lastestAPK=0x7f07005b;
        public static final int downloading_uc=0x7f07005c;
        public static final int downloading_wps_office=0x7f07005d;
        public static final int dual_member=0x7f07005e;
        public static final int empty_tips=0x7f07005f;
        public static final int end_class=0x7f070060;
        public static final int endhomework=0x7f070061;
        public static final int error_tips_title=0x7f070062;
        public static final int ex_file_not_found=0x7f070063;
        public static final int ex_file_not_open=0x7f070064;
        public static final int exceed_line=0x7f070065;
        public static final int exit=0x7f070066;
        public static final int exitQuiz=0x7f070067;
        public static final int exit_app=0x7f070068;
        public static final int exit_msg=0x7f07014b;
        public static final int fail_msg=0x7f070069;
        public static final int feedback_failed=0x7f07006a;
        public static final int feedback_hint=0x7f07006b;
        public static final int feedback_success=0x7f07006c;
        public static final int files_checked=0x7f07006d;
        public static final int files_checked2=0x7f07014c;
        public static final int firstQuiz=0x7f07006e;
        public static final int fixed_group_tips1=0x7f07006f;
        public static final int fixed_group_tips2=0x7f070070;
        public static final int fixed_group_tips3=0x7f070071;
        public static final int fixed_group_tips4=0x7f070072;
        public static final int from_android=0x7f070073;
        public static final int group=0x7f070074;
        public static final int group_name_hint=0x7f070075;
        public static final int group_name_too_long=0x7f070076;
        public static final int hasDownloadPath=0x7f070077;
        public static final int has_answer=0x7f070078;
        public static final int has_license=0x7f070079;
        public static final int has_save_blackboard=0x7f07007a;
        public static final int haschoose=0x7f07007b;
        public static final int hasdup=0x7f07007c;
        public static final int hassubmit=0x7f07007d;
        public static final int homework=0x7f07007e;
        public static final int homeworkAudio=0x7f07007f;
        public static final int homeworkPic=0x7f070080;
        public static final int homework_score=0x7f070081;
        public static final int images=0x7f070082;
        public static final int ip_address=0x7f070083;
        public static final int ip_address_error=0x7f070084;
        public static final int ip_port=0x7f070085;
        public static final int is_right=0x7f070086;
        public static final int is_wrong=0x7f070087;
        public static final int isdownload_lastestAPK=0x7f070088;
        public static final int islastversion=0x7f070089;
        public static final int isrecordering=0x7f07008a;
        public static final int join_group=0x7f07008b;
        public static final int knowledge_point=0x7f07014d;
        public static final int knowledge_selected_msg=0x7f07014e;
        public static final int lastQuiz=0x7f07008c;
        public static final int license_empty=0x7f07008d;
        public static final int license_expired=0x7f07008e;
        public static final int license_input_hint=0x7f07008f;
        public static final int license_scan_title=0x7f070090;
        public static final int license_title=0x7f070091;
        public static final int license_will_expired=0x7f070092;
        public static final int link_title=0x7f070093;
        public static final int list=0x7f070094;
        public static final int ll_class=0x7f070095;
        public static final int loadPhotoFail=0x7f070096;
        public static final int loading=0x7f070097;
        public static final int loading_cache=0x7f070098;
        public static final int loading_jc=0x7f070099;
        public static final int loadmore=0x7f07009a;
        public static final int local_picture_text=0x7f07009b;
        public static final int login=0x7f07009c;
        public static final int login_error=0x7f07009d;
        public static final int login_fail=0x7f07009e;
        public static final int login_failed=0x7f07009f;
        public static final int login_input_empty=0x7f0700a0;
        public static final int login_pwd=0x7f0700a1;
        public static final int login_username=0x7f0700a2;
        public static final int logoff=0x7f0700a3;
        public static final int lookCacheanswer=0x7f0700a4;
        public static final int lookanswer=0x7f0700a5;
        public static final int lookquiz=0x7f0700a6;
        public static final int mapp=0x7f0700a7;
        public static final int mapp_title_app=0x7f0700a8;
        public static final int mapp_title_link=0x7f0700a9;
        public static final int match=0x7f07014f;
        public static final int material=0x7f0700aa;
        public static final int material_animal=0x7f0700ab;
        public static final int material_graphs=0x7f0700ac;
        public static final int material_other=0x7f0700ad;
        public static final int material_person=0x7f0700ae;
        public static final int material_plant=0x7f0700af;
        public static final int module=0x7f0700b0;
        public static final int more_than_limit_msg=0x7f070150;
        public static final int my_group_title=0x7f0700b1;
        public static final int myaward=0x7f0700b2;
        public static final int mycourse=0x7f0700b3;
        public static final int namePswEmpty=0x7f0700b4;
        public static final int name_empty=0x7f0700b5;
        public static final int net_setting=0x7f0700b6;
        public static final int network_error=0x7f0700b7;
        public static final int noName=0x7f0700b8;
        public static final int no_content=0x7f0700b9;
        public static final int no_data_msg=0x7f0700ba;
        public static final int no_default_group=0x7f0700bb;
        public static final int no_group=0x7f0700bc;
        public static final int no_group_member=0x7f0700bd;
        public static final int no_group_name=0x7f0700be;
        public static final int no_license=0x7f0700bf;
        public static final int no_license_binding_tips1=0x7f0700c0;
        public static final int no_license_binding_tips2=0x7f0700c1;
        public static final int no_more_than_nine=0x7f070151;
        public static final int no_net_connected=0x7f0700c2;
        public static final int no_teacher=0x7f0700c3;
        public static final int no_weike_description=0x7f070152;
        public static final int nodata_exception=0x7f070153;
        public static final int nomorethanNine=0x7f0700c4;
        public static final int not_answer=0x7f0700c5;
        public static final int not_choose_student_group_error=0x7f0700c6;
        public static final int not_connected=0x7f0700c7;
        public static final int not_exist_bookmark=0x7f0700c8;
        public static final int not_found_jc=0x7f0700c9;
        public static final int not_play=0x7f0700ca;
        public static final int notice_msg=0x7f0700cb;
        public static final int notsubmit=0x7f0700cc;
        public static final int officeAnnex=0x7f0700cd;
        public static final int online_doc_title=0x7f0700ce;
        public static final int online_play=0x7f0700cf;
        public static final int open=0x7f0700d0;
        public static final int open_file_exception=0x7f0700d1;
        public static final int open_other=0x7f0700d2;
        public static final int openbyWps=0x7f0700d3;
        public static final int oper=0x7f0700d4;
        public static final int orderby_date=0x7f0700d5;
        public static final int orderby_isAnswered=0x7f0700d6;
        public static final int orderby_tea=0x7f0700d7;
        public static final int original=0x7f070154;
        public static final int overclassHomework=0x7f0700d8;
        public static final int pager_number=0x7f0700d9;
        public static final int passwd_hint=0x7f0700da;
        public static final int password_empty=0x7f0700db;
        public static final int pathNull=0x7f0700dc;
        public static final int picAnnex=0x7f0700dd;
        public static final int pic_too_more=0x7f0700de;
        public static final int pic_useless=0x7f0700df;
        public static final int picture=0x7f0700e0;
        public static final int publish=0x7f0700e1;
        public static final int publishTime=0x7f0700e2;
        public static final int pull_to_refresh=0x7f0700e3;
        public static final int pull_to_refresh_state_loading_more=0x7f0700e4;
        public static final int que_answer=0x7f070155;
        public static final int que_fit=0x7f0700e5;
        public static final int que_item_complete=0x7f0700e6;
        public static final int que_item_date=0x7f0700e7;
        public static final int que_item_type=0x7f0700e8;
        public static final int que_success=0x7f0700e9;
        public static final int que_wrong=0x7f0700ea;
        public static final int quest_not_finish_msg=0x7f0700eb;
        public static final int question_fit=0x7f070156;
        public static final int question_success=0x7f070157;
        public static final int question_wrong=0x7f070158;
        public static final int quiz_end=0x7f0700ec;
        public static final int quiz_first=0x7f0700ed;
        public static final int quiz_submit_tip=0x7f0700ee;
        public static final int quzi_not_do=0x7f0700ef;
        public static final int rank=0x7f0700f0;
        public static final int record_time_short=0x7f0700f1;
        public static final int record_weike=0x7f0700f2;
        public static final int redownload=0x7f0700f3;
        public static final int reflesh=0x7f0700f4;
        public static final int register_vip=0x7f0700f5;
        public static final int register_vip_msg=0x7f0700f6;
        public static final int register_vip_msg1=0x7f0700f7;
        public static final int register_vip_msg2=0x7f0700f8;
        public static final int register_vip_now=0x7f0700f9;
        public static final int release_to_refresh=0x7f0700fa;
        public static final int reload=0x7f0700fb;
        public static final int remenber_psw=0x7f0700fc;
        public static final int remove_bookmark_tips=0x7f0700fd;
        public static final int reprint=0x7f070159;
        public static final int rubbish=0x7f0700fe;
        public static final int save=0x7f0700ff;
        public static final int save_bookmark_tips=0x7f070100;
        public static final int save_video_name_hint=0x7f070101;
        public static final int sdcard_exception=0x7f070102;
        public static final int search_hint=0x7f070103;
        public static final int select_answer=0x7f070104;
        public static final int send=0x7f070105;
        public static final int sendToBlankBoard=0x7f070106;
        public static final int server_name=0x7f070107;
        public static final int server_transacting=0x7f070108;
        public static final int showanswer=0x7f070109;
        public static final int single_model=0x7f07010a;
        public static final int star=0x7f07010b;
        public static final int start_record=0x7f07010c;
        public static final int start_upload=0x7f07015a;
        public static final int stop_record=0x7f07010d;
        public static final int student=0x7f07010e;
        public static final int student_choose_group_tips=0x7f07010f;
        public static final int student_group_member=0x7f070110;
        public static final int student_group_name=0x7f070111;
        public static final int submit=0x7f070112;
        public static final int submitQuiz=0x7f070113;
        public static final int submit_fail=0x7f070114;
        public static final int submit_group=0x7f070115;
        public static final int submit_group_err=0x7f070116;
        public static final int submit_success=0x7f070117;
        public static final int submit_system=0x7f07015b;
        public static final int submit_tips=0x7f070118;
        public static final int success=0x7f070119;
        public static final int success_msg=0x7f07011a;
        public static final int sure=0x7f07011b;
        public static final int tab_title=0x7f07011c;
        public static final int take_photo=0x7f07011d;
        public static final int teacherRemove=0x7f07011e;
        public static final int teacher_remark=0x7f07011f;
        public static final int test=0x7f070120;
        public static final int title_install_wps=0x7f070121;
        public static final int title_with=0x7f070122;
        public static final int toast_disconnected=0x7f070123;
        public static final int toast_pub_failed=0x7f070124;
        public static final int toast_pub_success=0x7f070125;
        public static final int toast_sub_failed=0x7f070126;
        public static final int toast_sub_success=0x7f070127;
        public static final int toblackboard=0x7f070128;
        public static final int today_award=0x7f070129;
        public static final int total_award=0x7f07012a;
        public static final int unbinding_license_tips=0x7f07012b;
        public static final int upload=0x7f07012c;
        public static final int upload_failed=0x7f07015c;
        public static final int upload_photo_failed=0x7f07012d;
        public static final int upload_photo_success=0x7f07012e;
        public static final int upload_picture_no_selected_msg=0x7f07015d;
        public static final int upload_success=0x7f07015e;
        public static final int upload_weike_describe_hint=0x7f07015f;
        public static final int user_center_about=0x7f07012f;
        public static final int user_center_course=0x7f070130;
        public static final int user_center_exam=0x7f070131;
        public static final int user_center_help=0x7f070132;
        public static final int user_center_homework=0x7f070133;
        public static final int user_center_logout=0x7f070134;
        public static final int user_center_myaccount=0x7f070135;
        public static final int user_center_resource=0x7f070136;
        public static final int user_center_syssetting=0x7f070137;
        public static final int user_center_weike=0x7f070138;
        public static final int user_center_weike_view_top=0x7f070139;
        public static final int user_role_error=0x7f07013a;
        public static final int username_hint=0x7f07013b;
        public static final int usetime=0x7f07013c;
        public static final int versionName=0x7f07013d;
        public static final int version_update_title=0x7f07013e;
        public static final int weike_list_title=0x7f07013f;
        public static final int weike_list_un_upload=0x7f070140;
        public static final int weike_list_upload=0x7f070141;
        public static final int weike_no_data=0x7f070160;
        public static final int weike_size_format=0x7f070161;
        public static final int weike_time_format=0x7f070162;
        public static final int width_text=0x7f070142;
        public static final int withclassHomwwork=0x7f070143;
        public static final int workIsNull=0x7f070144;
        public static final int wrong=0x7f070145;
        public static final int yoya_title=0x7f070146;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int DialogLoadingProgress=0x7f0b0001;
        public static final int Updatedialog=0x7f0b0002;
        public static final int Widget_GifMoviewView=0x7f0b0003;
        public static final int beik_bottom_text_style=0x7f0b0004;
        public static final int blackboard_iv_style=0x7f0b0005;
        public static final int blackboard_ll_style=0x7f0b0006;
        public static final int blackdialog=0x7f0b0007;
        public static final int choose_pic_button_style=0x7f0b0008;
        public static final int common_button_style=0x7f0b0009;
        public static final int course_iv_style=0x7f0b000a;
        public static final int exam_answer=0x7f0b000b;
        public static final int exam_content=0x7f0b000c;
        public static final int exam_title=0x7f0b000d;
        public static final int exam_type=0x7f0b000e;
        public static final int line_style=0x7f0b000f;
        public static final int mydialog=0x7f0b0010;
        public static final int text_sytle_sidebar=0x7f0b0011;
        public static final int text_sytle_size_18=0x7f0b0012;
        public static final int text_sytle_size_18_green=0x7f0b0013;
        public static final int text_sytle_size_18_white=0x7f0b0014;
        public static final int text_sytle_size_22=0x7f0b0015;
        public static final int text_sytle_size_22_black=0x7f0b0016;
        public static final int text_sytle_white=0x7f0b0017;
    }
    public static final class styleable {

        public static final int[] CircleImageView = { 0x7f010001, 0x7f010002,0x7f010003 };

        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_border_color = 1;

        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_border_width = 0;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#min_size}
          attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_min_size = 2;
        public static final int[] CustomTheme={
        	0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#gifMoviewViewStyle}
          attribute's value can be found in the {@link #CustomTheme} array.
         */
        public static final int CustomTheme_gifMoviewViewStyle=0;
        public static final int[] DragSortListView={
        	0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 
        	0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 
        	0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 
        	0x7f010014, 0x7f010015, 0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#click_remove_id}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_click_remove_id=16;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#collapsed_height}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_collapsed_height=0;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#drag_enabled}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_drag_enabled=10;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#drag_handle_id}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_drag_handle_id=14;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#drag_scroll_start}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_drag_scroll_start=1;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#drag_start_mode}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_drag_start_mode=13;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#drop_animation_duration}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_drop_animation_duration=9;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#fling_handle_id}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_fling_handle_id=15;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#float_alpha}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_float_alpha=6;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#float_background_color}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_float_background_color=3;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#max_drag_scroll_speed}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_max_drag_scroll_speed=2;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#remove_animation_duration}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_remove_animation_duration=8;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#remove_enabled}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_remove_enabled=12;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#remove_mode}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_remove_mode=4;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#slide_shuffle_speed}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_slide_shuffle_speed=7;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#sort_enabled}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_sort_enabled=11;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#track_drag_sort}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_track_drag_sort=5;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#use_default_controller}
          attribute's value can be found in the {@link #DragSortListView} array.
         */
        public static final int DragSortListView_use_default_controller=17;
        public static final int[] GifMoviewView={
        	0x7f010017,0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#gif}
          attribute's value can be found in the {@link #GifMoviewView} array.
         */
        public static final int GifMoviewView_gif=0;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#paused}
          attribute's value can be found in the {@link #GifMoviewView} array.
         */
        public static final int GifMoviewView_paused=1;
        public static final int[] RadioGroups={
        	0x7f010019
        };
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#checkedButton}
        * attribute's value can be found in the {@link #RadioGroups} array.
         */
        public static final int RadioGroups_checkedButton=0;
        public static final int[] RoundProgressBar={
        	0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
        	0x7f01001f, 0x7f010020, 0x7f010021
        };
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#max}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_max=5;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#roundColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_roundColor=0;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#roundProgressColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_roundProgressColor=1;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#roundWidth}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_roundWidth=2;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#style}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_style=7;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#textColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_textColor=3;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#textSize}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_textSize=4;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#textIsDisplayable}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_textIsDisplayable=6;
        public static final int[] SwipeListView={
        	0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 
        	0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 
        	0x7f01002c, 0x7f01002d
        };
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeActionLeft}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeActionLeft=8;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeActionRight}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeActionRight=9;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeAnimationTime}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeAnimationTime=1;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeBackView}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeBackView=6;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeCloseAllItemsWhenMoveList}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList=4;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeDrawableChecked}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeDrawableChecked=10;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeDrawableUnchecked}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeDrawableUnchecked=11;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeFrontView}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeFrontView=5;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeMode}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeMode=7;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeOffsetLeft}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeOffsetLeft=2;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeOffsetRight}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeOffsetRight=3;
        /**
          <p>This symbol is the offset where the {@link com.belterix.cloudclassroom.R.attr#swipeOpenOnLongPress}
          attribute's value can be found in the {@link #SwipeListView} array.
         */
        public static final int SwipeListView_swipeOpenOnLongPress=0;

    }
}
