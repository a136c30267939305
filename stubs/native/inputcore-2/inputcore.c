/*
 * Stand-in for libinputcore-2, the library PlumCore.init loads beside libjni_hwime. Nothing the
 * app calls lives in it (the pinyin engine's natives are in libjni_hwime), so it is empty.
 */
int inputcore_stand_in;
