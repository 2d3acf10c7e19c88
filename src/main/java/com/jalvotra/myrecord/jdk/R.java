package com.jalvotra.myrecord.jdk;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int black;
        public static int purple_200;
        public static int purple_500;
        public static int purple_700;
        public static int teal_200;
        public static int teal_700;
        public static int white;

    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_launcher_background;
        public static int ic_launcher_foreground;

    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher;
        public static int ic_launcher_round;

    }

    public static final class string {

        private string() {
        }

        public static int app_name;

    }

    public static final class style {

        private style() {
        }

        public static int Theme_MyRecords;

    }
}
