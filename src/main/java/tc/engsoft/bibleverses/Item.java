/*
 * Holds one verse record: its table name, numeric id and tag, and a sentence and source for each
 * language. Chinese comes in two variants, zh and cn, and English has two sentence texts (kjv and
 * niv) that share one source. Strings start as empty, so an item from the no-argument constructor
 * returns "" rather than null. The setters and full constructor store whatever they are given,
 * including null. Serializable lets the whole object travel as one value, for example in an Intent
 * extra.
 */
package tc.engsoft.bibleverses;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing
 * fields changes it, and forms serialized before the change then fail to read.
 */
public class Item implements Serializable
  {
      private String tablename="";
      private String tag="";
      private String sentence_zh="";
      private String source_zh="";
      private String sentence_cn="";
      private String source_cn="";
      private String sentence_en_kjv="";
      private String sentence_en_niv="";
      private String source_en="";
      private String sentence_jp="";
      private String source_jp="";
      private String sentence_ko="";
      private String source_ko="";
      private String sentence_fr="";
      private String source_fr="";
      /**
       * 0 unless set by the full constructor or setId.
       */
      private long id;

      public Item(){}
      /**
       * Arguments are positional and mostly Strings, so the order must match: table name, id, tag,
       * then zh sentence and source, cn sentence and source, English kjv sentence, English niv
       * sentence, English source, then jp, ko and fr pairs. Swapped strings compile without error.
       */
      public Item(String tn,long i, String t,String sz, String sz2,String sc,String sc2,String se,String sen, String se2,String sj, String sj2,String sk, String sk2,String sf, String sf2){
          this.tablename=tn;
          this.id=i;
          this.tag=t;
          this.sentence_zh=sz;
          this.source_zh=sz2;
          this.sentence_cn=sc;
          this.source_cn=sc2;
          this.sentence_en_kjv=se;
          this.sentence_en_niv=sen;
          this.source_en=se2;
          this.sentence_jp=sj;
          this.source_jp=sj2;
          this.sentence_ko=sk;
          this.source_ko=sk2;
          this.sentence_fr=sf;
          this.source_fr=sf2;
      }

      public String getTableName(){
          return tablename;
      }
      public void setTableName(String tablename){
          this.tablename=tablename;
      }

      public long getId(){
          return id;
      }
      public void setId(long id){
          this.id=id;
      }

      public String getTag(){
          return tag;
      }
      public void setTag(String tag){
          this.tag=tag;
      }

      public String getSentence_zh(){
          return sentence_zh;
      }
      public void setSentence_zh(String sentence_zh){
          this.sentence_zh=sentence_zh;
      }

      public String getSource_zh(){
          return source_zh;
      }
      public void setSource_zh(String s2){this.source_zh=s2;}

      public String getSentence_cn(){
          return sentence_cn;
      }
      public void setSentence_cn(String sc){
          this.sentence_cn=sc;
      }

      public String getSource_cn(){
          return source_cn;
      }
      public void setSource_cn(String sc2){this.source_cn=sc2;}

      /**
       * Both English sentence variants pair with getSource_en, since there is no separate niv
       * source.
       */
      public String getSentence_en_kjv(){return sentence_en_kjv;}
      public void setSentence_en_kjv(String se){this.sentence_en_kjv=se;}

      public String getSentence_en_niv(){return sentence_en_niv;}
      public void setSentence_en_niv(String se){this.sentence_en_niv=se;}

      public String getSource_en(){
          return source_en;
      }
      public void setSource_en(String s2){this.source_en=s2;}

      public String getSentence_jp(){
          return sentence_jp;
      }
      public void setSentence_jp(String sj){
          this.sentence_jp=sj;
      }

      public String getSource_jp(){
          return source_jp;
      }
      public void setSource_jp(String sj2){this.source_jp=sj2;}

      public String getSentence_ko(){
          return sentence_ko;
      }
      public void setSentence_ko(String sk){
          this.sentence_ko=sk;
      }

      public String getSource_ko(){
          return source_ko;
      }
      public void setSource_ko(String sk2){this.source_ko=sk2;}

      public String getSentence_fr(){
          return sentence_fr;
      }
      public void setSentence_fr(String sf){
          this.sentence_fr=sf;
      }

      public String getSource_fr(){
          return source_fr;
      }
      public void setSource_fr(String sf2){this.source_fr=sf2;}
  }
