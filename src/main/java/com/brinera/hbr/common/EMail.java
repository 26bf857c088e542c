package com.brinera.hbr.common;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** 
 * This class sends e-mail messages.
 */
public class EMail {

  // ----- Variables ------
  HBRLogger logger = new HBRLogger(EMail.class.getName());
  private String m_sSMTPHost = "smtp.mailhost.example";
  private String m_sOrigin   = "sysop@mailhost.example";
  private String m_sSubj     = "FYI"; 


  //----- Functions ------

  // ----- setHost() -----
  /**
   * Set the SMTP server to use.
   */
  public void setHost(String sHost) {
    m_sSMTPHost = sHost;
  }

  // ----- setOrigin() -----
  /**
   * Set the "From" field.
   */
  public void setOrigin(String sOrigin) {
    m_sOrigin = sOrigin;
  }

  // ----- setSubj() -----
  /**
   * Set the "Subject" field.
   */
  public void setSubj(String sSubj) {
    m_sSubj = sSubj;
  }

  // ----- sendEMail() ------
  /**
   * Send an E-Mail
   */
  public void sendEMail(String sRecipient, String sMsg) {
    try {
      // Setup mail properties
      Properties props = System.getProperties();
      // getDefaultInstance returns one session shared across the JVM, so only the properties seen
      // on the first call take effect.
      Session session = Session.getDefaultInstance(props, null);
 
      // Create message
      MimeMessage msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(m_sOrigin));

      InternetAddress addr = new InternetAddress(sRecipient);
      msg.addRecipient(Message.RecipientType.TO, addr);

      // Set the subject
      msg.setSubject(m_sSubj);
      msg.setText(sMsg);

      // Send message
      Transport trans = session.getTransport("smtp");
      // The host is given here rather than through mail properties, so setHost applies to every
      // send; without a user and password no login is tried.
      try {
        trans.connect(m_sSMTPHost, null, null);
        trans.sendMessage(msg, msg.getAllRecipients());
      } finally {
        trans.close();
      }
    } catch (MessagingException e) {
      // Any MessagingException ends here, including an unparseable sender or recipient address;
      // nothing is thrown to the caller.
      logger.severeStackExit("COMM003", null, "COMM001", e);
    }
  }

}
