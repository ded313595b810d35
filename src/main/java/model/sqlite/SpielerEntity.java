package model.sqlite;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * JPA-Entity der Tabelle spieler. Die id vergibt der Code selbst (max + 1).
 */
@Entity
@Table(name = "spieler")
@Getter
@Setter
public class SpielerEntity {

    @Id
    private int id;
    private String name;
    private String vorname;
    private String nickname;
    private int fkSpielgruppe;
    private String created;
    private String updated;
    private int deleted;
}
