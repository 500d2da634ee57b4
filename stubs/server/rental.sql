CREATE TABLE app(id INT PRIMARY KEY, about VARCHAR, adver1 VARCHAR, adver2 VARCHAR, adver3 VARCHAR, adver4 VARCHAR, adver5 VARCHAR, adver6 VARCHAR,
 icon1 VARCHAR, icon2 VARCHAR, icon3 VARCHAR, icon4 VARCHAR, icon5 VARCHAR, icon6 VARCHAR, icon7 VARCHAR, icon8 VARCHAR, icon9 VARCHAR, icon10 VARCHAR,
 icon11 VARCHAR, icon12 VARCHAR, icon13 VARCHAR, icon14 VARCHAR, icon15 VARCHAR, icon16 VARCHAR, icon17 VARCHAR, icon18 VARCHAR, icon19 VARCHAR, icon20 VARCHAR,
 text1 VARCHAR, text2 VARCHAR, text3 VARCHAR, text4 VARCHAR, text5 VARCHAR, text6 VARCHAR, text7 VARCHAR, text8 VARCHAR,
 help VARCHAR, help1 VARCHAR, help2 VARCHAR, help3 VARCHAR, help4 VARCHAR, help5 VARCHAR, help6 VARCHAR,
 part VARCHAR, part1 VARCHAR, part2 VARCHAR, part3 VARCHAR, part4 VARCHAR,
 apple VARCHAR, huawei VARCHAR, samsung VARCHAR, oppo VARCHAR, vivo VARCHAR, xiaomi VARCHAR, active VARCHAR, cash1 VARCHAR, cash2 VARCHAR, my1 VARCHAR, my2 VARCHAR);
CREATE TABLE shop(id INT PRIMARY KEY, name VARCHAR, name1 VARCHAR, name2 VARCHAR, name3 VARCHAR, name4 VARCHAR, name5 VARCHAR, name6 VARCHAR, name7 VARCHAR);
CREATE TABLE mobile(mobile_id INT PRIMARY KEY, mobile_class INT, mobile_type INT, mobile_model VARCHAR, mobile_pic VARCHAR, mobile_html VARCHAR,
 mobile_price INT, mobile_rent INT, mobile_long INT,
 mobile_colour1 VARCHAR DEFAULT '', mobile_colour2 VARCHAR DEFAULT '', mobile_colour3 VARCHAR DEFAULT '', mobile_colour4 VARCHAR DEFAULT '', mobile_colour5 VARCHAR DEFAULT '', mobile_colour6 VARCHAR DEFAULT '',
 mobile_color1 VARCHAR DEFAULT '0', mobile_color2 VARCHAR DEFAULT '0', mobile_color3 VARCHAR DEFAULT '0', mobile_color4 VARCHAR DEFAULT '0', mobile_color5 VARCHAR DEFAULT '0', mobile_color6 VARCHAR DEFAULT '0',
 mobile_price32 INT DEFAULT 0, mobile_price64 INT DEFAULT 0, mobile_price128 INT DEFAULT 0, mobile_price256 INT DEFAULT 0, mobile_price512 INT DEFAULT 0,
 mobile_prices32 INT DEFAULT 0, mobile_prices64 INT DEFAULT 0, mobile_prices128 INT DEFAULT 0, mobile_prices256 INT DEFAULT 0, mobile_prices512 INT DEFAULT 0,
 mobile_rent32 INT DEFAULT 0, mobile_rent64 INT DEFAULT 0, mobile_rent128 INT DEFAULT 0, mobile_rent256 INT DEFAULT 0, mobile_rent512 INT DEFAULT 0, mobile_rents INT DEFAULT 0,
 mobile_rents32 INT DEFAULT 0, mobile_rents64 INT DEFAULT 0, mobile_rents128 INT DEFAULT 0, mobile_rents256 INT DEFAULT 0, mobile_rents512 INT DEFAULT 0,
 mobile_taste1 VARCHAR DEFAULT '', mobile_taste2 VARCHAR DEFAULT '', mobile_taste3 VARCHAR DEFAULT '', mobile_taste4 VARCHAR DEFAULT '', mobile_taste5 VARCHAR DEFAULT '', mobile_taste6 VARCHAR DEFAULT '');
CREATE TABLE users(user_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_name VARCHAR UNIQUE, user_password VARCHAR,
 user_head VARCHAR DEFAULT 'http://www.rental-app.example/images/head.png', user_realname VARCHAR DEFAULT '', user_number VARCHAR DEFAULT '', user_level VARCHAR DEFAULT '普卡会员',
 user_money INT DEFAULT 0, user_cash INT DEFAULT 0, user_cost INT DEFAULT 0, user_use INT DEFAULT 0, user_used INT DEFAULT 0, user_account INT DEFAULT 0,
 user_check INT DEFAULT 0, user_plan INT DEFAULT 0, user_province VARCHAR DEFAULT '', user_city VARCHAR DEFAULT '',
 user_idcard VARCHAR DEFAULT '', user_mobile VARCHAR DEFAULT '', user_mobilepass VARCHAR DEFAULT '', user_zhima VARCHAR DEFAULT '', user_huabei VARCHAR DEFAULT '',
 user_weifen VARCHAR DEFAULT '', user_weifu VARCHAR DEFAULT '', user_school VARCHAR DEFAULT '', user_major VARCHAR DEFAULT '', user_study VARCHAR DEFAULT '',
 user_educate VARCHAR DEFAULT '', user_graduate VARCHAR DEFAULT '', user_company VARCHAR DEFAULT '', user_location VARCHAR DEFAULT '', user_job VARCHAR DEFAULT '',
 user_wage VARCHAR DEFAULT '', user_tel VARCHAR DEFAULT '', user_mail VARCHAR DEFAULT '', user_house VARCHAR DEFAULT '', user_housetype VARCHAR DEFAULT '',
 user_trustname VARCHAR DEFAULT '', user_trustphone VARCHAR DEFAULT '', user_trustrelation VARCHAR DEFAULT '', user_alipayname VARCHAR DEFAULT '', user_alipay VARCHAR DEFAULT '',
 user_weipayname VARCHAR DEFAULT '', user_weipay VARCHAR DEFAULT '');
CREATE TABLE sms(sms_id INT AUTO_INCREMENT(100) PRIMARY KEY, sms_mobile VARCHAR, sms_content VARCHAR, sms_code VARCHAR DEFAULT '',
 sms_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), sms_read INT DEFAULT 0);
CREATE TABLE address(address_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, address_name VARCHAR, address_phone VARCHAR, address_province VARCHAR,
 address_city VARCHAR, address_road VARCHAR, address_live VARCHAR DEFAULT '');
CREATE TABLE cart(cart_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, mobile_id INT, cart_color VARCHAR DEFAULT '', cart_store VARCHAR DEFAULT '',
 cart_taste VARCHAR DEFAULT '', cart_network VARCHAR DEFAULT '', cart_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE orders(order_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, mobile_id INT, address_id INT, address_name VARCHAR, address_phone VARCHAR,
 address_province VARCHAR, address_city VARCHAR, address_road VARCHAR, order_pay VARCHAR DEFAULT '', order_long INT, order_price INT, order_rent INT,
 cart_color VARCHAR DEFAULT '', cart_store VARCHAR DEFAULT '', cart_taste VARCHAR DEFAULT '', order_status VARCHAR, order_note VARCHAR DEFAULT '',
 order_express VARCHAR DEFAULT '', order_numbers VARCHAR DEFAULT '', order_take TIMESTAMP(0), order_logo VARCHAR DEFAULT 'http://www.rental-app.example/images/express.png',
 order_html VARCHAR DEFAULT '', order_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE bank(bank_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, bank_bank VARCHAR, bank_number VARCHAR, bank_type VARCHAR,
 bank_icon VARCHAR DEFAULT 'http://www.rental-app.example/images/bank.png', bank_main VARCHAR DEFAULT '', bank_name VARCHAR DEFAULT '', bank_idcard VARCHAR DEFAULT '',
 bank_phone VARCHAR DEFAULT '', bank_cvn VARCHAR DEFAULT '', bank_valid VARCHAR DEFAULT '', bank_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE bill(bill_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, order_id INT, bill_bill INT, cash_order VARCHAR, bill_date INT, cash_date INT,
 bill_time DATE, bill_status VARCHAR DEFAULT '未还');
CREATE TABLE income(income_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, income_cash INT, income_name VARCHAR, income_type VARCHAR,
 income_from INT DEFAULT 0, income_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE friend(user_id INT, friend_user INT, friend_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0), PRIMARY KEY(user_id, friend_user));
CREATE TABLE consult(consult_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, mobile_id INT, consult_question VARCHAR, consult_answer VARCHAR DEFAULT '',
 consult_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE ask(ask_id INT AUTO_INCREMENT(100) PRIMARY KEY, user_id INT, help_id INT DEFAULT 0, ask_question VARCHAR, ask_answer VARCHAR DEFAULT '',
 ask_help VARCHAR DEFAULT '', ask_time TIMESTAMP(0) DEFAULT LOCALTIMESTAMP(0));
CREATE TABLE help(help_id INT PRIMARY KEY, help_type INT, help_title VARCHAR, help_content VARCHAR);
CREATE TABLE active(active_id INT PRIMARY KEY, active_title VARCHAR, active_content VARCHAR);

INSERT INTO app VALUES(1, 'http://www.rental-app.example/images/about.png',
 'http://www.rental-app.example/images/adver1.png', 'http://www.rental-app.example/images/adver2.png', 'http://www.rental-app.example/images/adver3.png',
 'http://www.rental-app.example/images/adver4.png', 'http://www.rental-app.example/images/adver5.png', 'http://www.rental-app.example/images/adver6.png',
 'http://www.rental-app.example/images/icon1.png', 'http://www.rental-app.example/images/icon2.png', 'http://www.rental-app.example/images/icon3.png',
 'http://www.rental-app.example/images/icon4.png', 'http://www.rental-app.example/images/icon5.png', 'http://www.rental-app.example/images/icon6.png',
 'http://www.rental-app.example/images/icon7.png', 'http://www.rental-app.example/images/icon8.png', 'http://www.rental-app.example/images/icon9.png',
 'http://www.rental-app.example/images/icon10.png', 'http://www.rental-app.example/images/icon11.png', 'http://www.rental-app.example/images/icon12.png',
 'http://www.rental-app.example/images/icon13.png', 'http://www.rental-app.example/images/icon14.png', 'http://www.rental-app.example/images/icon15.png',
 'http://www.rental-app.example/images/icon16.png', 'http://www.rental-app.example/images/icon17.png', 'http://www.rental-app.example/images/icon18.png',
 'http://www.rental-app.example/images/icon19.png', 'http://www.rental-app.example/images/icon20.png',
 '热门租机', '品牌专区', '信用额度', '我的收益', '我的订单', '余额提现', '优惠活动', '帮助中心',
 '1', '租机流程', '额度说明', '支付还款', '物流配送', '账户安全', '售后服务',
 '1', 'http://www.rental-app.example/images/part1.png', 'http://www.rental-app.example/images/part2.png',
 'http://www.rental-app.example/images/part3.png', 'http://www.rental-app.example/images/part4.png',
 'http://www.rental-app.example/images/apple.png', 'http://www.rental-app.example/images/huawei.png', 'http://www.rental-app.example/images/samsung.png',
 'http://www.rental-app.example/images/oppo.png', 'http://www.rental-app.example/images/vivo.png', 'http://www.rental-app.example/images/xiaomi.png',
 'http://www.rental-app.example/images/active.png', 'http://www.rental-app.example/images/cash1.png', 'http://www.rental-app.example/images/cash2.png',
 'http://www.rental-app.example/images/my1.png', 'http://www.rental-app.example/images/my2.png');
INSERT INTO shop VALUES(4, '全部', '苹果', '华为', '三星', 'OPPO', 'vivo', '小米', '荣耀');

INSERT INTO mobile(mobile_id, mobile_class, mobile_type, mobile_model, mobile_pic, mobile_html, mobile_price, mobile_rent, mobile_long, mobile_taste1, mobile_taste2, mobile_taste3) VALUES
 (1, 4, 1, 'iPhone 15', 'http://www.rental-app.example/images/mobile1.png', '<p>iPhone 15，全新国行，灵动岛，4800万像素主摄。</p>', 5999, 529, 12, '午夜黑', '星光白', '粉色'),
 (2, 4, 2, 'HUAWEI Mate 60', 'http://www.rental-app.example/images/mobile2.png', '<p>HUAWEI Mate 60，卫星通话，超可靠玄武架构。</p>', 5499, 485, 12, '雅丹黑', '白沙银', '雅川青'),
 (3, 4, 3, 'Galaxy S24', 'http://www.rental-app.example/images/mobile3.png', '<p>Galaxy S24，小巧旗舰，AI 实时翻译。</p>', 5699, 503, 12, '水墨黑', '秘矿紫', ''),
 (4, 4, 4, 'OPPO Find X7', 'http://www.rental-app.example/images/mobile4.png', '<p>OPPO Find X7，哈苏影像，超光影三主摄。</p>', 3999, 353, 12, '星空黑', '海阔天空', ''),
 (5, 4, 5, 'vivo X100', 'http://www.rental-app.example/images/mobile5.png', '<p>vivo X100，蔡司长焦，蓝晶芯片。</p>', 3999, 353, 12, '辰夜黑', '星迹蓝', ''),
 (6, 4, 6, 'Xiaomi 14', 'http://www.rental-app.example/images/mobile6.png', '<p>Xiaomi 14，徕卡光学，骁龙8 Gen3。</p>', 3999, 353, 12, '黑色', '白色', '岩石青'),
 (7, 4, 7, 'Honor Magic6', 'http://www.rental-app.example/images/mobile7.png', '<p>Honor Magic6，青海湖电池，超长续航。</p>', 4399, 388, 12, '绒黑色', '祁连雪', '');
-- class 4 phones come with their colours and one storage too, which Product asks for
UPDATE mobile SET mobile_colour1 = mobile_taste1, mobile_colour2 = mobile_taste2, mobile_colour3 = mobile_taste3, mobile_price128 = mobile_price, mobile_rent128 = mobile_rent WHERE mobile_class = 4;
INSERT INTO mobile(mobile_id, mobile_class, mobile_type, mobile_model, mobile_pic, mobile_html, mobile_price, mobile_rent, mobile_long,
 mobile_colour1, mobile_colour2, mobile_colour3, mobile_color1, mobile_color3, mobile_color4, mobile_color5, mobile_color6,
 mobile_price64, mobile_price128, mobile_price256, mobile_price512, mobile_prices64, mobile_prices128,
 mobile_rent64, mobile_rent128, mobile_rent256, mobile_rent512, mobile_rents, mobile_rents64, mobile_rents128) VALUES
 (8, 1, 1, 'iPhone 15 Pro', 'http://www.rental-app.example/images/mobile8.png', '<p>iPhone 15 Pro，钛金属设计，A17 Pro 芯片。</p>', 7999, 706, 12,
  '白色', '黑色', '蓝色', '1', '1', '1', '0', '0', 0, 7999, 8999, 10999, 0, 0, 0, 706, 794, 971, 0, 0, 0),
 (9, 1, 2, 'HUAWEI P60 Pro', 'http://www.rental-app.example/images/mobile9.png', '<p>HUAWEI P60 Pro，超聚光夜视长焦。</p>', 6988, 617, 12,
  '白色', '黑色', '紫色', '1', '1', '0', '0', '1', 0, 0, 6988, 7988, 0, 0, 0, 0, 617, 705, 0, 0, 0),
 (10, 2, 1, '二手 iPhone 13', 'http://www.rental-app.example/images/mobile10.png', '<p>二手 iPhone 13，95新，官方质检，电池健康90%以上。</p>', 2999, 1000, 3,
  '黑色', '红色', '', '0', '1', '0', '1', '0', 4599, 5399, 0, 0, 2999, 3600, 406, 476, 0, 0, 1000, 1000, 1200);
INSERT INTO mobile(mobile_id, mobile_class, mobile_type, mobile_model, mobile_pic, mobile_html, mobile_price, mobile_rent, mobile_long,
 mobile_colour1, mobile_colour2, mobile_colour3, mobile_color4, mobile_taste1, mobile_taste2) VALUES
 (11, 6, 1, 'iPad Air', 'http://www.rental-app.example/images/mobile11.png', '<p>iPad Air，M1 芯片，10.9 英寸全面屏。</p>', 4799, 423, 12, '星光色', '深空灰色', '蓝色', '1', '', ''),
 (12, 8, 1, 'AirPods Pro 2', 'http://www.rental-app.example/images/mobile12.png', '<p>AirPods Pro 2，主动降噪，自适应通透模式。</p>', 1899, 335, 6, '', '', '', '0', '标准版', 'USB-C 版');

INSERT INTO users(user_id, user_name, user_password, user_head, user_realname, user_number, user_level, user_money, user_cash, user_use, user_used, user_account,
 user_check, user_province, user_city, user_idcard, user_school, user_major, user_study, user_company, user_job) VALUES
 (1, '13800000001', '123456', 'http://www.rental-app.example/images/head1.png', '张伟', '100001', '金卡会员', 10000, 30, 7600, 2400, 128,
  1, '广东省', '深圳市', '440301199001011234', '深圳大学', '计算机科学', '本科', '深圳市云帆科技有限公司', '软件工程师'),
 (2, '13800000002', '123456', 'http://www.rental-app.example/images/head2.png', '', '', '普卡会员', 10, 10, 10, 0, 0,
  0, '广东省', '广州市', '', '', '', '', '', '');
INSERT INTO address(address_id, user_id, address_name, address_phone, address_province, address_city, address_road, address_live) VALUES
 (1, 1, '张伟', '13800000001', '广东省', '深圳市', '南山区科技园路1号', '家');
INSERT INTO bank(bank_id, user_id, bank_bank, bank_number, bank_type, bank_main, bank_name, bank_idcard, bank_phone, bank_cvn, bank_valid) VALUES
 (1, 1, '中国工商银行', '6222020200012345678', '储蓄卡', '默认', '张伟', '440301199001011234', '13800000001', '', ''),
 (2, 1, '招商银行', '6225768812349876', '信用卡', '', '张伟', '440301199001011234', '13800000001', '123', '12/28');
INSERT INTO orders(order_id, user_id, mobile_id, address_id, address_name, address_phone, address_province, address_city, address_road,
 order_pay, order_long, order_price, order_rent, cart_color, cart_store, cart_taste, order_status, order_express, order_numbers, order_take, order_logo, order_html, order_time) VALUES
 (1, 1, 8, 1, '张伟', '13800000001', '广东省', '深圳市', '南山区科技园路1号', '租分期', 12, 8999, 794, '黑色', '256G', '', '等待支付', '', '', NULL, DEFAULT, '', LOCALTIMESTAMP(0) - INTERVAL '1' HOUR),
 (2, 1, 12, 1, '张伟', '13800000001', '广东省', '深圳市', '南山区科技园路1号', '租分期', 6, 1899, 335, '', '', '标准版', '等待支付', '', '', NULL, DEFAULT, '', LOCALTIMESTAMP(0) - INTERVAL '2' HOUR),
 (3, 1, 1, 1, '张伟', '13800000001', '广东省', '深圳市', '南山区科技园路1号', '花呗分期', 12, 5999, 529, '', '', '午夜黑', '等待配送', '', '', NULL, DEFAULT, '', LOCALTIMESTAMP(0) - INTERVAL '1' DAY),
 (4, 1, 9, 1, '张伟', '13800000001', '广东省', '深圳市', '南山区科技园路1号', '租分期', 12, 6988, 617, '白色', '256G', '', '等待收货', '顺丰速运', 'SF1234567890',
  LOCALTIMESTAMP(0) - INTERVAL '2' DAY, 'http://www.rental-app.example/images/sf.png',
  '<p>【深圳市】快件已到达南山科技园营业点，正在派送</p><p>【广州市】快件已从广州转运中心发出</p><p>【广州市】顺丰速运已收取快件</p>', LOCALTIMESTAMP(0) - INTERVAL '4' DAY),
 (5, 1, 10, 1, '张伟', '13800000001', '广东省', '深圳市', '南山区科技园路1号', '租分期', 3, 3600, 1200, '黑色', '128G', '', '订单完成', '', '', NULL, DEFAULT, '', LOCALTIMESTAMP(0) - INTERVAL '40' DAY);
INSERT INTO bill(bill_id, user_id, order_id, bill_bill, cash_order, bill_date, cash_date, bill_time, bill_status) VALUES
 (1, 1, 5, 1200, '二手 iPhone 13', 1, 3, DATEADD(MONTH, -1, CURRENT_DATE), '已还'),
 (2, 1, 5, 1200, '二手 iPhone 13', 2, 3, CURRENT_DATE, '未还'),
 (3, 1, 5, 1200, '二手 iPhone 13', 3, 3, DATEADD(MONTH, 1, CURRENT_DATE), '未还');
INSERT INTO income(income_id, user_id, income_cash, income_name, income_type, income_from, income_time) VALUES
 (1, 1, 177, '新人红包', 'red', 0, LOCALTIMESTAMP(0) - INTERVAL '10' DAY),
 (2, 1, 10, '签到提额', 'sign', 0, LOCALTIMESTAMP(0) - INTERVAL '3' DAY),
 (3, 1, 10, '签到提额', 'sign', 0, LOCALTIMESTAMP(0) - INTERVAL '2' DAY),
 (4, 1, 10, '签到提额', 'sign', 0, LOCALTIMESTAMP(0) - INTERVAL '1' DAY),
 (5, 2, 10, '签到提额', 'sign', 0, LOCALTIMESTAMP(0) - INTERVAL '5' DAY),
 (6, 1, 1, '好友签到分享', 'share', 2, LOCALTIMESTAMP(0) - INTERVAL '5' DAY),
 (7, 1, 50, '提现到中国工商银行 5678', 'cash', 0, LOCALTIMESTAMP(0) - INTERVAL '4' DAY);
INSERT INTO sms(sms_id, sms_mobile, sms_content, sms_code, sms_time, sms_read) VALUES
 (1, '13800000001', '您的订单已发货，顺丰速运 SF1234567890，请注意查收。', '', LOCALTIMESTAMP(0) - INTERVAL '2' DAY, 1),
 (2, '13800000001', '您本月有一笔1200元账单待还，请按时还款。', '', LOCALTIMESTAMP(0) - INTERVAL '1' DAY, 0);
INSERT INTO consult(consult_id, user_id, mobile_id, consult_question, consult_answer, consult_time) VALUES
 (1, 1, 8, 'iPhone 15 Pro 可以分几期？', '最长可分12期，每期租金以页面显示为准。', LOCALTIMESTAMP(0) - INTERVAL '3' DAY);
INSERT INTO ask(ask_id, user_id, help_id, ask_question, ask_answer, ask_help, ask_time) VALUES
 (1, 1, 1, '如何租机？', '选择机型和规格，提交订单并用信用额度支付，审核后即可发货。', '<u>查看详情</u>', LOCALTIMESTAMP(0) - INTERVAL '1' DAY);

INSERT INTO help VALUES
 (1, 1, '如何租机？', '选择机型和规格，提交订单并用信用额度支付，审核后即可发货。'),
 (2, 1, '租机需要什么条件？', '年满18周岁，完成实名认证并获得信用额度即可租机。'),
 (5, 1, '租期结束后怎么办？', '租期结束后可以归还手机，也可以续租或补差价买断。'),
 (7, 2, '信用额度是什么？', '信用额度是平台根据您的资料给出的可用租机额度，实名认证后即可获得。'),
 (8, 2, '如何提升额度？', '完善个人资料、按时还款、每日签到和申请发展额度都可以提升额度。'),
 (40, 2, '什么是发展额度？', '每位关注您的好友可为您增加100元发展额度，申请一次即可到账。'),
 (41, 2, '签到提额规则', '账单还清后每天可签到一次，每次提升10元额度。'),
 (12, 7, '如何还款？', '在我的账单中选择当月账单，点击还款即可，额度随即恢复。'),
 (13, 7, '逾期有什么影响？', '逾期会影响您的信用额度和会员等级，请按时还款。'),
 (14, 7, '如何分期支付？', '在订单详情中点击支付，选择与订单相同的分期数即可。'),
 (16, 4, '多久发货？', '支付成功后48小时内发货，偏远地区略有延迟。'),
 (17, 4, '可以修改收货地址吗？', '订单发货前可在地址管理中修改收货地址，发货后请联系客服。'),
 (18, 4, '收到手机后如何验机？', '签收时请检查外观并开机验机，有问题可拒收并联系客服。'),
 (19, 4, '如何查看物流？', '在订单详情中点击查看物流即可看到快递公司、单号和物流信息。'),
 (21, 3, '如何修改密码？', '在设置中选择修改密码，输入旧密码和新密码即可。'),
 (23, 3, '如何绑定银行卡？', '在设置中选择银行卡，点击添加并完成短信验证即可。'),
 (26, 3, '为什么要实名认证？', '实名认证用于核实身份和评估信用，认证后即可获得信用额度。'),
 (27, 9, '手机坏了怎么办？', '请联系客服申请售后，官方维修点免费检测。'),
 (32, 9, '关注好友有什么好处？', '好友每次签到您都能获得1元分享红包，还能提升发展额度。'),
 (34, 9, '如何联系客服？', '在我的页面点击在线客服，工作时间9:00-21:00。');
INSERT INTO active VALUES
 (1, '新用户专享', '<h3>新用户专享</h3><p>注册并完成实名认证即送3000元信用额度，首单租机立享优惠。</p>'),
 (3, '用户协议', '<h3>用户协议</h3><p>欢迎使用租机服务。您在注册前应仔细阅读本协议，注册即表示您同意按本协议租用设备、按期支付租金并妥善保管设备。</p>'),
 (30, '发展额度说明', '<h3>发展额度说明</h3><p>发展额度为关注您的好友人数加一乘以100元，每位用户可申请一次，申请后计入信用额度。</p>');
